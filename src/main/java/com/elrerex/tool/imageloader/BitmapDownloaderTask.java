/*
 * Loads one image request on a background thread. Back on the UI thread it caches the bitmap,
 * shows it in the target view if that view is still bound to this task, and reports the result to
 * the listener. The view and the listener are held weakly, so a running task does not keep them
 * alive.
 */
package com.elrerex.tool.imageloader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Process;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

final class BitmapDownloaderTask extends AsyncTask {
	private ImageLoader downloader;
	private final WeakReference imageViewRef;
	private final WeakReference callbackRef;
	ImageRequest request;
	private File cacheFile;

	public BitmapDownloaderTask(ImageLoader downloader,
			ImageRequest request, File cacheFile, ImageView imageView,
			DownloadListener listener) {
		this.downloader = downloader;
		this.imageViewRef = new WeakReference(imageView);
		this.callbackRef = new WeakReference(listener);
		this.request = request;
		this.cacheFile = cacheFile;
	}

	private DownloadListener getCallback() {
		return (DownloadListener) this.callbackRef.get();
	}

	protected final Object doInBackground(Object[] params) {
		// Uses the loader's threadPriority, which is background by default and default priority in
		// FastImageDownloader.
		Process.setThreadPriority(downloader.threadPriority);
		return this.downloader.loadBitmap(this.request, this.cacheFile);
	}

	protected final void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap) result;
		if (isCancelled())
			bitmap = null;
		if (bitmap != null) {
			synchronized (this.downloader.memoryCache) {
				this.downloader.memoryCache.put(this.request.getUrl(),
						bitmap);
			}
		}
		ImageView imageView = (ImageView) this.imageViewRef.get();
		if (imageView != null)
			if ((this == ImageLoader
					.getDownloaderTask(imageView)) || (downloader.mode != LoadMode.CORRECT)) {
				imageView.setImageBitmap(bitmap);
				ImageLoader.startViewAnimation(imageView);
				if (getCallback() != null)
					this.getCallback().onDisplay();
			}
		DownloadListener listener = this.getCallback();
		if (bitmap != null) {
			if (listener != null)
				listener.onSuccess();
		} else
			if (listener != null)
				listener.onFailure();
	}
}
