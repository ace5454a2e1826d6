/*
 * Loader variant that keeps one bitmap in memory, clears its caches 90 s after the last display,
 * and downloads without the library path.
 */
package com.elrerex.tool.imageloader;

import android.os.Process;

public final class FastImageDownloader extends ImageLoader {
	
	public FastImageDownloader(){
		super();
		setUseLibDownloader(false);
	}
	
	@Override
	protected final void configure() {
		super.configure();
		memoryCacheSize = 1;//20
		clearCacheDelay = 90000;//20000
		softCacheSize = 5;//20
		threadPriority = Process.THREAD_PRIORITY_DEFAULT;
	}
}
