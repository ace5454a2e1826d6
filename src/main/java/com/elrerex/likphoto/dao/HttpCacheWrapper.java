/*
 * Records uploaded photo names in the UploadTrackerDb table and fetches bytes cache-first through
 * CacheManager. Each loader reads the cache entry under its key when one exists. It downloads with
 * AppUtils.downloadBytes only when nothing was read, and saves a non-null download back under the
 * same key. Cache read and save failures are logged and swallowed, so only URL construction errors
 * reach the caller, and a null download is returned as is. The class also serves as an
 * ImageRequest whose source type is FB_ID.
 */
package com.elrerex.likphoto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.facebook.FacebookPhotoClient;
import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.cache.CacheManager;
import com.elrerex.tool.log.Logger;
import com.elrerex.tool.imageloader.ImageRequest;
import com.elrerex.tool.imageloader.SourceType;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpCacheWrapper implements ImageRequest {

    /**
     * The name is normalized before insert: a leading "/mnt" is dropped, and single quotes, double
     * quotes and spaces become underscores, so "/mnt/sdcard/it's a.jpg" is stored as
     * "/sdcard/it_s_a.jpg". Any Throwable, including a null photoName, is logged rather than
     * thrown, and the database is closed in finally whenever it was opened.
     */
    public static void recordUploadedPhoto(Context context, String photoName) {
        UploadTrackerDb uploadTrackerDb = new UploadTrackerDb(context);
        SQLiteDatabase db = null;
        try {
            db = uploadTrackerDb.getWritableDatabase();
            ContentValues values = new ContentValues(1);

            if (photoName.startsWith("/mnt")) {
                photoName = photoName.substring(4);
            }
            photoName = photoName.replaceAll("'", "_");
            photoName = photoName.replaceAll("\"", "_");
            photoName = photoName.replaceAll(" ", "_");

            values.put("PHOTO_NAME", photoName);

            // insert returns the new row id or -1 on failure, so only a positive id logs success.
            long row = db.insert("UPLOADED_PHOTOS",
                    "PHOTO_NAME", values);
            if (row > 0) {
                Logger.debug("UploadingTracker", "insert uploaded photo succeed.");
            }
        } catch (Throwable e) {
            Logger.error("UploadingTracker", e);
        }
        finally{
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * The cache key comes from getUrl, while the download address comes from getTargetImageUrl; a
     * MalformedURLException from building the URL is not caught and goes to the caller.
     */
    public static byte[] loadOrDownloadItem(Context context,
            HttpCacheWrapper httpCacheWrapper) throws MalformedURLException {
        byte[] photoContent = null;

        final String cacheKey = httpCacheWrapper.getUrl();
        if (CacheManager.isCachedFile(cacheKey)) {
            Logger.warn("HttpUtilCacheWrapper", "cached file found. try to load local file.");
            try {
                photoContent = CacheManager.readFileByName(cacheKey);
            } catch (Throwable e) {
                Logger.info("HttpUtilCacheWrapper", "load cache file err:"
                        + e.getMessage());
            }
        }

        // A null here covers both a missing entry and a failed read, so an unreadable cache file
        // is downloaded again and overwritten.
        if (photoContent == null) {
            final String httpUrl = httpCacheWrapper.getTargetImageUrl(context);
            Logger.warn("HttpUtilCacheWrapper", "no cache file found. try to download from " + httpUrl);
            photoContent = AppUtils.downloadBytes(new URL(httpUrl));
            if (photoContent != null) {
                try {
                    CacheManager.save(cacheKey, photoContent);
                } catch (Throwable e) {
                    Logger.info("HttpUtilCacheWrapper", "save to cache file err:"
                            + e.getMessage());
                }
            }
        }
        return photoContent;
    }

    /**
     * This is the same cache-first flow, with a caller-supplied URL and cache file name instead of
     * the wrapper's values.
     */
    public static byte[] loadOrDownloadFile(String httpUrl, String cacheFileName) throws MalformedURLException {        
        byte[] content = null;

        if (CacheManager.isCachedFile(cacheFileName)) {
            Logger.warn("HttpUtilCacheWrapper", "cached file found. try to load local file.");
            try {
                content = CacheManager.readFileByName(cacheFileName);
            } catch (Throwable e) {
                Logger.info("HttpUtilCacheWrapper", "load cache file err:"
                        + e.getMessage());
            }
        }

        if (content == null) {
            Logger.warn("HttpUtilCacheWrapper", "no cache file found. try to download from " + httpUrl);
            content = AppUtils.downloadBytes(new URL(httpUrl));
            if (content != null) {
                try {
                    CacheManager.save(cacheFileName, content);
                } catch (Throwable e) {
                    Logger.info("HttpUtilCacheWrapper", "save to cache file err:"
                            + e.getMessage());
                }
            }
        }
        return content;
    }

    /**
     * Same flow, keyed by the URL's external form and using CacheManager's url cache calls. Only
     * Exception is caught here, not Throwable.
     */
    public static byte[] fetchCachedUrl(URL url) {
        byte[] content = null;
        if (CacheManager.isCached(url.toExternalForm())) {
            Logger.warn("HttpUtilCacheWrapper", "cached found. try to load local cache.");
            try {
                content = CacheManager.readUrl(url.toExternalForm());
            } catch (Exception e) {
                Logger.info("HttpUtilCacheWrapper", "Put cache err:"
                        + e.getMessage());
            }
        }
        if (content == null) {
            Logger.warn("HttpUtilCacheWrapper", "no cache found. try to download from " + url);
            content = AppUtils.downloadBytes(url);
            if (content != null) {
                try {
                    // The download is stored under the same external-form key that isCached
                    // checks, so the next call for this URL reads from the cache.
                    CacheManager.saveUrl(url.toExternalForm(), content);
                } catch (Exception e) {
                    Logger.info("HttpUtilCacheWrapper", "Put cache err:" + e.getMessage());
                }
            }
        }
        return content;
    }

    @Override
    public final Object getData() {
        return null;
    }

    /**
     * Only a URL ending in "_s" leads to a FacebookPhotoClient lookup that returns srcSmall; any
     * other suffix, or a failed lookup, which is logged, yields null.
     */
    public final String getTargetImageUrl(Context context) {
        String httpUrl = null;

        final String assocId = null;
        if (getUrl().endsWith("_s")) {
            try {
                final RemotePhoto remotePhoto = FacebookPhotoClient.getPhotoById(
                        context, assocId);
                Logger.warn(PhotoDAO.TAG, "get target img url: "
                        + remotePhoto.srcSmall);
                httpUrl = remotePhoto.srcSmall;
            } catch (Throwable e) {
                Logger.error(PhotoDAO.TAG, e);
            }
        } else if (getUrl().endsWith("_n")) {

        }
        return httpUrl;
    }

    @Override
    public final String getUrl() {
        return new StringBuilder(String.valueOf((Object) null)).append("_")
                .append((String) null).toString();
    }

    @Override
    public final SourceType getSource() {
        return SourceType.FB_ID;
    }

    @Override
    public final boolean isValid() {
        return !TextUtils.isEmpty(null) && !TextUtils.isEmpty(null);
    }

}
