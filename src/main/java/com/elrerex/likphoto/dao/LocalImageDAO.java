/*
 * Loads images from the system media store and makes thumbnails cached on disk, keyed by the
 * photo's numeric id. loadThumbnail returns the cached JPEG when one exists; otherwise it decodes,
 * rotates and saves one. queryLocalImages pages through image metadata, newest first.
 */
package com.elrerex.likphoto.dao;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.Images.Media;

import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.tool.cache.CacheManager;
import com.elrerex.tool.image.BitmapUtils;
import com.elrerex.tool.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public final class LocalImageDAO {
    /**
     * Serialises thumbnail generation so that only one full decode and save runs at a time across
     * threads.
     */
    private static Object LOCK = new Object();

    /**
     * A cache hit is decoded outside the lock. A miss decodes the file scaled to maxImageSize,
     * rotates it by the stored orientation and writes it as the cached copy. Any failure returns
     * null.
     */
    public static Bitmap loadThumbnail(final LocalPhoto photo) {
        Bitmap scaled = null;
        if (CacheManager.isCachedIn(".thumbnails", Integer.toString(photo.id))) {
            Logger.warn("LocalImageDAO", "found cache " + photo.id);
            String filePath = CacheManager.getFile(".thumbnails", Integer.toString(photo.id))
                    .getAbsolutePath();
            return BitmapFactory.decodeFile(filePath);
        }

        synchronized (LOCK) {
            try {
                int maxImageSize = 10000;
                scaled = BitmapUtils.decodeScaled(photo.filePath, maxImageSize);
                scaled = BitmapUtils.rotate(scaled, photo.orientation);
                String cachePath = CacheManager.getPath(".thumbnails", Integer.toString(photo.id));
                BitmapUtils.saveAsJpeg(scaled, new File(cachePath));
            } catch (Throwable e) {
                Logger.error("LocalImageDAO", "generate bitmap thumb failed.", e);
                scaled = null;
            }
        }
        return scaled;
    }

    /**
     * start is an absolute cursor position, and the loop also stops after position perPageCount.
     * So start 0 with perPageCount 20 reads positions 0 to 20, which is 21 images, while start 5
     * reads positions 5 to 20. The cursor is not closed here, because managedQuery ties it to the
     * activity.
     */
    public static ArrayList queryLocalImages(final Activity activity, int start,
            final int perPageCount) {
        ArrayList items = new ArrayList();

        String[] projection = new String[] { Media.DATA, Media.DATE_TAKEN, Media.TITLE, Media.SIZE,
                Media._ID, Media.ORIENTATION };
        Cursor cursor = activity.managedQuery(Media.EXTERNAL_CONTENT_URI, projection, null, null,
                Media.DATE_TAKEN + " DESC");

        int idColumn = cursor.getColumnIndex(Media._ID);

        long now = System.currentTimeMillis();
        for (; start < cursor.getCount() && start < perPageCount + 1; start++) {
            cursor.moveToPosition(start);
            LocalPhoto localImage = new LocalPhoto();
            localImage.id = cursor.getInt(idColumn);
            localImage.filePath = cursor.getString(cursor.getColumnIndex(Media.DATA));
            long dateTakenLong = cursor.getLong(cursor.getColumnIndex(Media.DATE_TAKEN));
            // A date taken that lies in the future is clamped to the current time.
            if (now < dateTakenLong) {
                dateTakenLong = now;
            }
            localImage.dateTaken = new Date(dateTakenLong);
            localImage.title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
            localImage.fileSize = cursor.getLong(cursor.getColumnIndex(Media.SIZE));
            localImage.orientation = cursor.getInt(cursor.getColumnIndex(Media.ORIENTATION));
            Logger.warn("LocalImageDAO", "load localImg from db: " + localImage);
            items.add(localImage);
        }

        return items;
    }

}
