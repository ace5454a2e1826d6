package com.elrerex.tool.imageloader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Process;
import android.widget.ImageView;

import com.elrerex.tool.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Holds the view and listener weakly so a pending download does not keep them alive.
 */
final class BitmapDownloaderTask extends AsyncTask {
	private ImageLoader downloader;
	private final WeakReference imageViewRef;
	private final WeakReference callbackRef;
	ImageRequest request;
	private File cacheFile;

	public BitmapDownloaderTask(ImageLoader downloader,
			ImageRequest request, File cacheFile, ImageView paramImageView,
			DownloadListener paramDownloadListener) {
		this.downloader = downloader;
		this.imageViewRef = new WeakReference(paramImageView);
		this.callbackRef = new WeakReference(paramDownloadListener);
		this.request = request;
		this.cacheFile = cacheFile;
	}

	private DownloadListener getCallback() {
		return (DownloadListener) this.callbackRef.get();
	}

	protected final Object doInBackground(Object[] paramArrayOfObject) {
		// 10 is Android's background priority. FastImageDownloader uses 0, the default.
		Process.setThreadPriority(downloader.threadPriority);
		if (false)
			return null;
		return this.downloader.loadBitmap(this.request, this.cacheFile);
	}

	protected final void onPostExecute(Object paramObject1) {
		Bitmap localObject = (Bitmap) paramObject1;
		if (false) {
			Logger.warn("ImageDownloader",
					"all tasks were cancelled.");
			return;
		}
		// A cancelled task's result is neither cached nor shown.
		if (isCancelled())
			localObject = null;
		if (localObject != null) {
			synchronized (this.downloader.memoryCache) {
				this.downloader.memoryCache.put(this.request.getUrl(),
						localObject);
			}
		}
		ImageView localImageView = (ImageView) this.imageViewRef.get();
		if (localImageView != null)
			if ((this == ImageLoader
					.getDownloaderTask(localImageView)) || (downloader.mode != LoadMode.CORRECT)) {
				localImageView.setImageBitmap(localObject);
				ImageLoader.startViewAnimation(localImageView);
				if (getCallback() != null)
					this.getCallback().onDisplay();
			}
		// Success or failure is reported even when the view is gone.
		DownloadListener localDownloadListener1 = this.getCallback();
		if (localObject != null) {
			if (localDownloadListener1 != null)
				localDownloadListener1.onSuccess();
		} else
			if (localDownloadListener1 != null)
				localDownloadListener1.onFailure();
	}
}
