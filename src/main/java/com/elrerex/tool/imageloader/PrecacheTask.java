/*
 * Thread that loads one request into the loader's memory cache ahead of display. cancel only sets
 * a flag and removes the task from the queue, so the load still runs to the end and its bitmap is
 * then dropped. run removes the task from the queue in either case.
 */
package com.elrerex.tool.imageloader;

import android.graphics.Bitmap;

import com.elrerex.tool.log.Logger;

import java.io.File;

final class PrecacheTask extends Thread {
	private ImageLoader downloader;
	public ImageRequest request = null;
	private volatile boolean cancelled = false;
	private File cacheFile;

	public PrecacheTask(ImageLoader downloader,
			ImageRequest request, File cacheFile) {
		this.request = request;
		this.cacheFile = cacheFile;
		this.downloader = downloader;
	}

	public final void cancel() {
		Logger.warn("ImageDownloader", this.request.getUrl() + " is cancelled.");
		this.cancelled = true;
		downloader.precacheQueue.remove(this);
	}
	
	public final void run() {
		Bitmap bitmap = this.downloader.loadBitmap(this.request, this.cacheFile);
		// The flag is volatile because cancel is called from the thread that calls precache, not
		// from this one.
		if ((!this.cancelled) && (bitmap != null)) {
			Logger.warn("ImageDownloader",
							"precached " + this.request);
			if (bitmap != null) {
				synchronized (this.downloader.memoryCache) {
					this.downloader.memoryCache.put(this.request.getUrl(),
							bitmap);
				}
			}
		} else {
			Logger.warn("ImageDownloader", "precache task "
					+ this + " is cancelled.");
		}
		downloader.precacheQueue.remove(this);
	}
}
