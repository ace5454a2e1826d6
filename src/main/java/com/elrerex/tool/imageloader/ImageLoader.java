/*
 * Loads bitmaps into image views, or ahead of time, using two memory tiers: an access-ordered map
 * of strong references, and a shared map of soft references that receives entries evicted from the
 * first. display and displayUrl go through displayImage, which checks both tiers, then binds the
 * view to a BitmapDownloaderTask through a DownloadedDrawable. precache queues a PrecacheTask
 * thread instead, cancelling the oldest ones to stay within two. Both kinds of task call
 * loadBitmap, which picks a byte source by the request's SourceType and decodes the bytes.
 */
package com.elrerex.tool.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.image.request.http.HttpEndpoint;
import com.elrerex.likphoto.dao.HttpCacheWrapper;
import com.elrerex.likphoto.dao.LocalImageDAO;
import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.tool.cache.CacheManager;
import com.elrerex.tool.image.BitmapUtils;
import com.elrerex.tool.log.Logger;
import com.elrerex.tool.task.ThreadPools;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {
	/**
	 * These fields are static, so a subclass's configure changes the limits for every loader. The
	 * memory limit is read on each insert, so a change takes effect at once.
	 */
	protected static int memoryCacheSize = 20;
	protected static int clearCacheDelay = 20000;
	protected static int softCacheSize = 20;

	/**
	 * Built at class load with capacity 10, before any configure runs. It is shared by all loaders
	 * and keyed by URL.
	 */
	final static ConcurrentHashMap softCache = new ConcurrentHashMap(softCacheSize/2);
	private boolean allCancelled = false;
	LoadMode mode = LoadMode.NO_ASYNC_TASK;
	public int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;
	private boolean useLibDownloader = true;
	
	Queue precacheQueue = new LinkedList();
	private int maxPrecacheTasks = 2;

	/**
	 * Access-ordered memory cache; evicted entries move to the soft cache
	 */
	final HashMap memoryCache = new MemoryCache(this,memoryCacheSize/2, 0.75f, true);
	
	private final Handler handler = new Handler();
	private final Runnable clearCacheTask = new ClearCacheTask(this);
	
	
	/**
	 * Field initializers run first, then these defaults, then the caches are cleared. The
	 * configure hook runs last so that a subclass can override any of these values.
	 */
	public ImageLoader() {
		//default settings
		threadPriority = Process.THREAD_PRIORITY_BACKGROUND;
		useLibDownloader = true;
		mode = LoadMode.CORRECT;
		
		clearCache();
		configure();
	}

	/**
	 * Returns null for null bytes, undecodable bytes, or any Throwable raised while decoding,
	 * including out-of-memory.
	 */
	private static Bitmap decodeBitmap(byte[] imageData) {
		Bitmap bitmap = null;
		try {
			if (imageData != null) {
				bitmap = BitmapFactory.decodeByteArray(imageData, 0,
						imageData.length);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			Logger.info("ImageDownloader", "Connection err");
		}
		return bitmap;
	}
	
	private PrecacheTask findPrecacheTask(String url){
		Iterator iterator = precacheQueue.iterator();
		PrecacheTask task;
		while(iterator.hasNext()){
			task = (PrecacheTask)iterator.next();
			if (url.equalsIgnoreCase(task.request.getUrl())){
				return task;
			}
		}
		return null;
	}
	
	static void startViewAnimation(ImageView imageView) {
		if (imageView.getTag() != null
				&& imageView.getTag() instanceof Animation) {
			Animation anim = (Animation) imageView.getTag();
			imageView.startAnimation(anim);
		}
	}
	
	private void enqueuePrecacheTask(PrecacheTask precacheTask){
		// Cancels the oldest tasks, size - max + 1 of them, to make room for the new one. With the
		// limit 2, a full queue of 2 loses its oldest task and a queue of 1 keeps its task.
		int spareSlots = precacheQueue.size() - maxPrecacheTasks + 1;
		// Each cancel removes the head of the queue, so on the next pass peek sees the next oldest
		// task.
		for(int i=0;i<spareSlots;i++){
			PrecacheTask oldTask = (PrecacheTask)precacheQueue.peek();
			if (oldTask!=null)
				oldTask.cancel();
		}
		boolean succeed = precacheQueue.offer(precacheTask);
		if (succeed){ 
			precacheTask.start();
			Logger.warn("ImageDownloader", "add&exec precacheTask " + precacheTask.request + " succeed.");
		}
	}

	/**
	 * Does nothing for a null or invalid request. On a cache hit, the bitmap is shown at once and
	 * onDisplay fires. On a miss, onStart fires and, in CORRECT mode, a download task starts
	 * unless the view already has a task for the same URL.
	 */
	private void displayImage(ImageRequest request, File cacheFile, ImageView imageView, Animation animation, DownloadListener cb) {
		if (null == request || !request.isValid()) {
			Logger.info("ImageDownloader", "ResURL is invalid " + (null == request ? null : request.getUrl()));
			return;
		}
		
		// Pushes the clear back, so the caches are emptied clearCacheDelay ms after the last
		// display call (20000 by default).
		handler.removeCallbacks(clearCacheTask);
		handler.postDelayed(clearCacheTask, clearCacheDelay);

		Bitmap bm = getCachedBitmap(request.getUrl());
		if (bm == null) {
			if (null != cb)
				cb.onStart();

			if (!(null==request || null==request.getUrl())) {
				// False means this view already has a task for this URL, so no second task is
				// started.
				if (cancelPotentialDownload(request.getUrl(), imageView)) {
					switch (mode){
						case CORRECT:
							BitmapDownloaderTask task = new BitmapDownloaderTask(this, request, cacheFile, imageView, cb);
							DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
							// Binds the view to the task before it runs. onPostExecute and later
							// display calls find the task through this placeholder.
							imageView.setImageDrawable(downloadedDrawable);
							try {
					            // From Honeycomb on, plain execute runs tasks one after another.
					            // Naming the shared executor lets several loads run in parallel.
					            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					                task.executeOnExecutor(ThreadPools.defaultExecutor);
					            else
					                task.execute();
							} catch (Throwable ex) {
								Logger.info("ImageDownloader", ex.getMessage());
							}
							break;
					}
				}
			} else {
				Logger.warn("ImageDownloader", "url is null");
				imageView.setImageDrawable(null);
			}
		} else {
			Logger.warn("ImageDownloader", "found cache:" + request.getUrl());
			// Stops any pending task for another URL that is bound to this view before the view's
			// drawable is replaced.
			cancelPotentialDownload(request.getUrl(), imageView);
			imageView.setImageBitmap(bm);
			startViewAnimation(imageView);
			if (null != cb)
				cb.onDisplay();
		}
	}

	/**
	 * Returns true when the view has no bound task, or its task was for another URL and is now
	 * cancelled. Returns false when the bound task already loads this URL. For example, a view
	 * loading "a" that is asked for "b" cancels its task and returns true.
	 */
	private static boolean cancelPotentialDownload(String url,
			ImageView imageView) {
		boolean result = true;
		BitmapDownloaderTask bitmapDownloaderTask = ImageLoader
				.getDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String taskUrl = bitmapDownloaderTask.request.getUrl();
			if ((taskUrl == null) || (!taskUrl.equals(url))) {
				Logger.warn("ImageDownloader", "cancel bitmapDownloaderTask "
						+ url);
				bitmapDownloaderTask.cancel(true);
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * An existing cache file wins over the network. Otherwise the bytes come from HttpCacheWrapper
	 * when useLibDownloader is set, and from AppUtils.downloadBytes on the target URL when it is
	 * not. Any error is logged and yields null.
	 */
	private byte[] downloadBytes(HttpCacheWrapper request, File cacheFile) {
		Logger.warn(
				"ImageDownloader",
				"downloadBytes "
						+ (cacheFile == null ? "" : (cacheFile
								.getAbsolutePath() + " exist:" + cacheFile
								.exists() + "")));
		byte[] imageData = null;
		try {
			if (cacheFile != null && cacheFile.exists()) {
				Logger.warn("ImageDownloader", "read file in offline cache");
				imageData = CacheManager.readFile(cacheFile);
			} else {
				if (useLibDownloader) {
					imageData = HttpCacheWrapper.loadOrDownloadItem(
							null, request);
				} else {
					String imageUrl = request.getTargetImageUrl(null);
					imageData = AppUtils.downloadBytes(new URL(imageUrl));
				}
			}
		} catch (Throwable ex) {
			Logger.error("ImageDownloader", ex);
			Logger.info("ImageDownloader", "Connection err");
		}
		return imageData;
	}

	/**
	 * Same as downloadBytes, but fetches by the request's url and cache name.
	 */
	private byte[] downloadRequestBytes(HttpCacheRequest request, File cacheFile) {
		Logger.warn(
				"ImageDownloader",
				"downloadBytes "
						+ (cacheFile == null ? "" : (cacheFile
								.getAbsolutePath() + " exist:" + cacheFile
								.exists() + "")));
		byte[] imageData = null;
		try {
			if (cacheFile != null && cacheFile.exists()) {
				Logger.warn("ImageDownloader", "read file in offline cache");
				imageData = CacheManager.readFile(cacheFile);
			} else {
				if (useLibDownloader) {
					imageData = HttpCacheWrapper.loadOrDownloadFile(request.getUrl(), request.getCacheName());
				} else {
					String imageUrl = request.getUrl();
					imageData = AppUtils.downloadBytes(new URL(imageUrl));
				}
			}
		} catch (Throwable ex) {
			Logger.error("ImageDownloader", ex);
			Logger.info("ImageDownloader", "Connection err");
		}
		return imageData;
	}

	private byte[] downloadUrlBytes(String url, File cacheFile) {
		Logger.warn(
				"ImageDownloader",
				"downloadBytes "
						+ (cacheFile == null ? "" : (cacheFile
								.getAbsolutePath() + " exist:" + cacheFile
								.exists() + "")));
		byte[] imageData = null;
		try {
			if (cacheFile != null && cacheFile.exists()) {
				Logger.warn("ImageDownloader", "read file in offline cache");
				imageData = CacheManager.readFile(cacheFile);
			} else {
				if (useLibDownloader) {
					imageData = HttpCacheWrapper.fetchCachedUrl(new URL(url));
				} else {
					imageData = AppUtils.downloadBytes(new URL(url));
				}
			}
		} catch (Throwable ex) {
			Logger.error("ImageDownloader", ex);
			Logger.info("ImageDownloader", "Connection err");
		}
		return imageData;
	}

	/**
	 * Null when the view is null, shows something other than the placeholder, or its task has
	 * already been collected.
	 */
	static BitmapDownloaderTask getDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Load the bitmap for a request
	 * 
	 * @param request
	 *            image request
	 * @param cacheFile
	 *            offline cache file, may be null
	 * @return bitmap
	 */
	final Bitmap loadBitmap(ImageRequest request, File cacheFile) {
		Bitmap bitmap = null;
		try {
			// FB_ID needs an HttpCacheWrapper and HTTP_CACHE needs an HttpCacheRequest. A wrong type
			// is caught and gives null.
			switch (request.getSource()) {
			case HTTP:
				byte[] bytes = downloadUrlBytes(request.getUrl(), cacheFile);
				bitmap = decodeBitmap(bytes);
				break;
			case FB_ID:
				byte[] fbBytes = downloadBytes((HttpCacheWrapper) request, cacheFile);
				bitmap = decodeBitmap(fbBytes);
				break;
				
			case HTTP_CACHE:
				byte[] fileBytes = downloadRequestBytes((HttpCacheRequest) request, cacheFile);
				bitmap = decodeBitmap(fileBytes);
				if (((HttpCacheRequest) request).isSquareCrop()) {
					bitmap = BitmapUtils.centerCropSquare(bitmap);
				}
				break;
			case THUMB_DB:
				if (request.getData() instanceof LocalPhoto) {
					bitmap = LocalImageDAO
							.loadThumbnail((LocalPhoto) request.getData());
				}
				break;
			}
		} catch (Throwable ex) {
			// A null request or a null source also throws inside the switch and ends here, giving
			// a null bitmap.
			Logger.info("ImageDownloader", "Connection err");
		}
		return bitmap;
	}

	protected void configure(){
	}
	
	public final void display(ImageRequest request, ImageView imageView){
		displayImage(request, null, imageView, null, null);
	}
	
	public final void precache(String url, File cacheFile){
		Logger.warn("ImageDownloader", "precache " + url);
		if (null==url)
			throw new IllegalArgumentException("url is null");
		HttpEndpoint request = new HttpEndpoint(url);
		Bitmap bitmap = getCachedBitmap(request.getUrl());
		// Skips work when either tier holds the URL or a queued task already has it. precache
		// never touches a view or the clear timer.
		if (bitmap!=null){
			Logger.warn("ImageDownloader", "already cached " + request + ". exit.");
			return;
		}
		
		PrecacheTask task = findPrecacheTask(request.getUrl());
		if (task!=null){
			Logger.warn("ImageDownloader", "task " + request + " is already running. exit.");
			return;
		}
		
		enqueuePrecacheTask(new PrecacheTask(this, request, cacheFile));
	}
	
	public final void displayUrl(String url, File cacheFile, ImageView imageView, DownloadListener cb){
		displayImage(new HttpEndpoint(url), cacheFile, imageView, null, cb);
	}
	
	
	private Bitmap getCachedBitmap(String url) {
		Bitmap bm;
		// Locked because precache threads and onPostExecute also write this map. A hit is removed
		// and put back so it becomes the newest entry and the last to be evicted.
		synchronized (memoryCache) {
			bm = (Bitmap) memoryCache.get(url);
			if (null != bm) {
				memoryCache.remove(url);
				memoryCache.put(url, bm);
				return bm;
			}
		}

		SoftReference softReference = null;
		// ConcurrentHashMap throws on a null key, so a null URL lands in the catch and is treated
		// as a miss.
		try {
			softReference = (SoftReference) softCache.get(url);
		} catch (Throwable exception) {
			exception.printStackTrace();
			softReference=null;
		}
		
		// A soft hit is returned without being moved back into memory. A cleared reference is
		// dropped from the map.
		if (softReference != null) {
			bm = (Bitmap) softReference.get();
			if (bm != null) {
				return bm;
			} 
			if (softCache!=null)
				softCache.remove(url);
		}
		return null;
	}
	
	public final void setUseLibDownloader(boolean value) {
		useLibDownloader = value;
	}

	/**
	 * Also run by the delayed ClearCacheTask. It clears the soft map, which every loader shares.
	 */
	public final void clearCache() {
		if (null != memoryCache)
			memoryCache.clear();
		if (null != softCache)
			softCache.clear();
	}
}
