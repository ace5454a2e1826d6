/*
 * Clears both bitmap caches of one loader. displayImage posts it with a delay.
 */
package com.elrerex.tool.imageloader;

final class ClearCacheTask implements Runnable {
	private ImageLoader downloader;

	ClearCacheTask(ImageLoader downloader) {
		this.downloader = downloader;
	}

	public final void run() {
		downloader.clearCache();
	}
}
