/*
 * Stores and reads PHOTO rows through a new DatabaseHelper for each call, closing the database
 * after every operation. getPhotos returns one album's photos ordered by position. savePhotos runs
 * insertOrUpdatePhoto over a list while reporting progress. deletePhoto removes one photo and
 * clearPhotos removes all of them. Errors are logged and become an empty list or false.
 */
package com.elrerex.likphoto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.log.Logger;
import com.elrerex.tool.task.ProgressListener;

import java.util.ArrayList;

public class PhotoDAO {
    static final String TAG = PhotoDAO.class.getSimpleName();

    public static ArrayList getPhotos(final Context context, final String albumFid) {
        String orderBy = "position ASC";
        return getPhotos(context, albumFid, orderBy, null);
    }

    /**
     * Only album_fid filters the rows; filterText is logged but not applied. Returns RemotePhoto
     * objects, or an empty list if anything fails.
     */
    private static ArrayList getPhotos(final Context context, final String albumFid,
            String orderBy, final String filterText) {
        final ArrayList items = new ArrayList();

        Logger.debug(TAG, "getAll orderedBy=" + orderBy + ", filterText=" + filterText);

        String wherePart = "album_fid = ?";
        StringBuilder whereClause = new StringBuilder(wherePart);

        final ArrayList<String> whereArgList = new ArrayList<String>();
        whereArgList.add(albumFid);

        String[] whereArgsArray = whereArgList.toArray(new String[0]);

        String selectionString = whereClause.toString();
        DatabaseHelper helper = new DatabaseHelper(context);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            // The indexes 0 to 12 read below follow this column order, so the two must change
            // together.
            cursor = db.query("PHOTO", new String[] { "id", "name", "src_small", "src_big", "link",
                    "position", "created", "updated", "place", "tags", "fid", "album_fid", "src" },
                    selectionString, whereArgsArray, null, null, orderBy);

            // moveToPosition returns false at the bounds -1 and getCount(), so only real rows are
            // mapped. With 2 rows, i runs from -1 to 2 and two photos are added.
            for (int i = -1; i <= cursor.getCount(); i++) {
                if (cursor.moveToPosition(i)) {
                    RemotePhoto item = new RemotePhoto();
                    item.id = cursor.getString(0);
                    item.name = cursor.getString(1);
                    item.srcSmall = cursor.getString(2);
                    item.srcBig = cursor.getString(3);
                    item.link = cursor.getString(4);
                    item.position = cursor.getInt(5);
                    item.created = cursor.getInt(6);
                    item.updated = cursor.getInt(7);
                    item.place = cursor.getString(8);
                    item.tags = cursor.getString(9);
                    item.fid = cursor.getString(10);
                    item.albumFid = cursor.getString(11);
                    item.src = cursor.getString(12);

                    items.add(item);
                }
            }

            Logger.debug(TAG, "retrieved Photo num: " + items.size());
            for (RemotePhoto item : (ArrayList<RemotePhoto>) items) {
                Logger.warn(TAG, "Photo: " + item);
            }
        } catch (Throwable e) {
            Logger.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return items;
    }

    /**
     * Deletes every photo in every album, because deleteAllPhotos ignores its albumFid and passes
     * no where clause.
     */
    public static boolean clearPhotos(final Context context) {
        return deleteAllPhotos(context, null);
    }

    /**
     * The row's album_fid comes from the albumFid argument, not from item.albumFid. The method
     * inserts first. If insert returns -1, as it does for a fid already present, it updates the
     * row with the same id and succeeds only if exactly one row matched.
     */
    private static boolean insertOrUpdatePhoto(final Context context, final String albumFid,
            final RemotePhoto item) {
        boolean success = false;
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        Logger.warn(TAG, "insertOrUpdate " + item);
        helper = new DatabaseHelper(context);
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("name", item.name);
        values.put("src_small", item.srcSmall);
        values.put("src", item.src);
        values.put("src_big", item.srcBig);
        values.put("link", item.link);
        values.put("position", item.position);
        values.put("created", item.created);
        values.put("updated", item.updated);
        values.put("place", item.place);
        values.put("tags", item.tags);
        values.put("fid", item.fid);
        values.put("album_fid", albumFid);

        try {
            db = helper.getWritableDatabase();
            long createId = db.insert("PHOTO", "ID", values);
            int affectedRows;

            Logger.warn(TAG, "insertOrUpdate result: true");
            if (createId == -1) {
                Logger.warn(TAG, "item existing, update it.");
                affectedRows = db.update("PHOTO", values, "ID=?",
                        new String[] { String.valueOf(item.id) });
                if (affectedRows != 1) {
                    Logger.warn(TAG, "failed to update existing item " + affectedRows);
                    success = false;
                } else {
                    success = true;
                }
            } else {
                success = true;
            }
        } catch (Throwable e) {
            Logger.info(TAG, e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return success;
    }

    /**
     * save all the photos of an album
     * 
     * @param photos
     *            to be saved
     * @param progressListener
     * @return int[] {succeededNum, failedNum}
     */

    public static int[] savePhotos(final Context context, final String albumFid, ArrayList photos,
            ProgressListener progressListener) {
        // Uses the same progress rule as albums: successes times 100 divided by the total, so 2 of
        // 5 reports 40. An empty list reports only the final 100, and the listener must be
        // non-null.
        int totalCount = photos.size();
        int succeededCount = 0;
        int failedCount = 0;
        for (int i = 0; i < totalCount; i++) {
            RemotePhoto photo = (RemotePhoto) photos.get(i);
            if (insertOrUpdatePhoto(context, albumFid, photo)) {
                succeededCount++;
            } else {
                failedCount++;
            }
            progressListener.onProgress(succeededCount * 100 / totalCount);
        }
        progressListener.onProgress(100);

        return new int[] { succeededCount, failedCount };
    }

    /**
     * Deletes by fid. Returns true even when nothing matched, and false only when an exception was
     * caught.
     */
    public static boolean deletePhoto(final Context context, final String fid) {
        boolean success = false;
        int affectedRows = 0;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String whereClause = "fid = ?";
            String[] whereArgs = new String[] { fid };
            affectedRows = db.delete("PHOTO", whereClause, whereArgs);
            success = true;
            Logger.debug(TAG, "affectedRows: " + affectedRows);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return success;
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every PHOTO row, whatever albumFid
     * holds.
     */
    private static boolean deleteAllPhotos(final Context context, final String albumFid) {
        boolean success = false;
        int affectedRows = 0;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String whereClause = null;
            String[] whereArgs = null;
            affectedRows = db.delete("PHOTO", whereClause, whereArgs);
            success = true;
            Logger.debug(TAG, "affectedRows: " + affectedRows);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return success;
    }
}
