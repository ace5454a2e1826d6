/*
 * Reads and writes rows of the ALBUM table through a new DatabaseHelper for each call, opening and
 * closing the database inside every method. getAlbums and getAlbumsByFilter both go through one
 * private query that maps each row to an Album. insertOrUpdateAlbum tries an insert and falls back
 * to an update, and saveAlbums runs it over a list while reporting progress. updatePhotoCount and
 * deleteAlbum change existing rows. Failures are caught and logged, so callers get an empty list
 * or false instead of an exception.
 */
package com.elrerex.likphoto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrerex.likphoto.model.Album;
import com.elrerex.tool.log.Logger;
import com.elrerex.tool.task.ProgressListener;

import java.util.ArrayList;

public class AlbumDAO {
    private static final String TAG = AlbumDAO.class.getSimpleName();

    /**
     * With no filter the selection stays empty, so every album row is returned.
     */
    public static ArrayList getAlbums(final Context context) {
        return getAlbums(context, null, null, null);
    }

    /**
     * The filter text becomes the whole WHERE clause, so it must be valid SQL over ALBUM's
     * columns, for example "photo_count > 0".
     */
    public static ArrayList getAlbumsByFilter(final Context context, final String filterText) {
        return getAlbums(context, null, null, filterText);
    }

    /**
     * fid and orderedBy are accepted but never read. Because orderBy stays null, the list holds
     * Album objects in whatever order SQLite returns them.
     */
    private static ArrayList getAlbums(final Context context, final String fid,
            final String orderedBy, final String filterText) {
        final ArrayList items = new ArrayList();
        final String orderBy = null;

        Logger.debug(TAG, "getAll orderedBy=" + orderBy + ", filterText=" + null);

        // the filter text is passed through as the raw selection clause
        String wherePart = "";
        if (filterText != null) {
            wherePart = filterText;
        }
        StringBuilder whereClause = new StringBuilder(wherePart);

        // No argument is ever added, so query gets an empty array and the selection must carry its
        // own values.
        final ArrayList<String> whereArgList = new ArrayList<String>();

        String[] whereArgsArray = whereArgList.toArray(new String[0]);

        String selectionString = whereClause.toString();
        DatabaseHelper helper = new DatabaseHelper(context);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            // This column order fixes the indexes 0 to 14 read below, so adding or moving a column
            // means changing both places.
            cursor = db.query("ALBUM",
                    new String[] { "id", "name", "description", "location", "link", "cover_photo",
                            "privacy", "photo_count", "type", "created", "updated", "can_upload",
                            "fid", "cover_photo_url", "video_count" }, selectionString,
                    whereArgsArray, null, null, orderBy);
            // The loop starts at -1 and ends at getCount(), and moveToPosition returns false for
            // both of those positions, so only rows 0 to getCount()-1 become albums. With 3 rows,
            // i runs from -1 to 3 and items gets 3 entries.
            for (int i = -1; i <= cursor.getCount(); i++) {
                if (cursor.moveToPosition(i)) {
                    Album item = new Album();
                    item.id = cursor.getString(0);
                    item.name = cursor.getString(1);
                    item.description = cursor.getString(2);
                    item.location = cursor.getString(3);
                    item.link = cursor.getString(4);
                    item.coverPhoto = cursor.getString(5);
                    item.privacy = cursor.getString(6);
                    item.photoCount = cursor.getInt(7);
                    item.type = cursor.getString(8);
                    item.createdTime = cursor.getLong(9);
                    item.updatedTime = cursor.getLong(10);
                    // insertOrUpdateAlbum stores can_upload as 1 or 0, and any other value reads
                    // back as false.
                    item.canUpload = cursor.getInt(11) == 1;
                    item.fid = cursor.getString(12);
                    item.coverPhotoUrl = cursor.getString(13);
                    item.videoCount = cursor.getInt(14);

                    items.add(item);
                }
            }

            Logger.debug(TAG, "retrieved album num: " + items.size());
            for (Album item : (ArrayList<Album>) items) {
                Logger.warn(TAG, "Album: " + item);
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
     * id and fid must both be non-null: fid is the table's primary key and id is the key for the
     * fallback update. Returns true when a new row is inserted or exactly one row with the same id
     * is updated.
     */
    public static boolean insertOrUpdateAlbum(final Context context, final Album album) {
        if (album == null || album.id == null || album.fid == null) {
            Logger.info(TAG, "album is invalid " + album);
            return false;
        } else {
            Logger.warn(TAG, "insertOrUpdate " + album);
        }

        boolean success = false;
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        helper = new DatabaseHelper(context);
        ContentValues values = new ContentValues();
        values.put("id", album.id);
        values.put("name", album.name);
        values.put("description", album.description);
        values.put("location", album.location);
        values.put("link", album.link);
        values.put("cover_photo", album.coverPhoto);
        values.put("privacy", album.privacy);
        values.put("type", album.type);
        values.put("created", album.createdTime);
        values.put("updated", album.updatedTime);
        values.put("can_upload", album.canUpload ? 1 : 0);
        values.put("fid", album.fid);
        values.put("cover_photo_url", album.coverPhotoUrl);
        values.put("photo_count", album.photoCount);
        values.put("video_count", album.videoCount);

        try {
            db = helper.getWritableDatabase();
            // SQLiteDatabase.insert returns -1 instead of throwing when it cannot add the row, as
            // when the fid already exists. That -1 sends the code to the update branch.
            long createId = db.insert("ALBUM", "ID", values);
            int affectedRows;

            Logger.warn(TAG, "insertOrUpdate result: true");
            if (createId == -1) {
                Logger.warn(TAG, "item existing, update it.");
                // The update matches on id, not fid. SQLite ignores case in column names, so "ID"
                // is the id column. Zero or several matches both count as failure.
                affectedRows = db.update("ALBUM", values, "ID=?", new String[] { album.id });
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
     * Sets only photo_count, on the row whose id equals album.id. A null album fails inside the
     * try, so it is logged and false is returned.
     */
    public static boolean updatePhotoCount(final Context context, final Album album, final int count) {
        boolean success = false;
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        Logger.warn(TAG, "updatePhotoCount " + album);
        helper = new DatabaseHelper(context);
        ContentValues values = new ContentValues();
        values.put("photo_count", count);

        try {
            db = helper.getWritableDatabase();
            // Only updates; the album row must already exist.
            long createId = -1;
            int affectedRows;

            Logger.warn(TAG, "insertOrUpdate result: true");
            // createId is fixed at -1, so this branch always runs. The result depends on exactly
            // one row matching.
            if (createId == -1) {
                Logger.warn(TAG, "item existing, update it.");
                affectedRows = db.update("ALBUM", values, "ID=?",
                        new String[] { String.valueOf(album.id) });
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
     * save all the albums
     * 
     * @param albums
     *            to be saved
     * @param progressListener
     * @return int[] {succeededNum, failedNum}
     */

    public static int[] saveAlbums(final Context context, ArrayList albums,
            ProgressListener progressListener) {
        // Progress counts only successes: successes times 100 divided by the total, rounded down
        // by integer division, so 3 successes out of 4 reports 75 and 1 of 3 reports 33. Failures
        // keep the value below 100 until the final call. An empty list skips the loop and reports
        // only 100. The listener must be non-null.
        int totalCount = albums.size();
        int succeededCount = 0;
        int failedCount = 0;
        for (int i = 0; i < totalCount; i++) {
            Album album = (Album) albums.get(i);
            if (insertOrUpdateAlbum(context, album)) {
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
     * Removes every ALBUM row whose fid matches. The result is true even when no row matched, and
     * false only when an exception was caught.
     */
    public static boolean deleteAlbum(final Context context, final String fid) {
        Logger.debug(TAG, "delete " + fid);

        boolean success = false;
        int affectedRows = 0;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String whereClause = "FID=?";
            String[] whereArgs = new String[] { fid };

            affectedRows = db.delete("ALBUM", whereClause, whereArgs);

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
