/*
 * Opens the LikDB SQLite database at version 1 and creates its ALBUM and PHOTO tables the first
 * time it is opened; the DAOs build one helper per call.
 */
package com.elrerex.likphoto.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "LikDB";
    private static int DB_VERSION = 1;
    /**
     * This static lock is shared by every instance. The synchronized getters lock only their own
     * instance, so this lock is what serialises opening across the many helpers the DAOs create.
     */
    private static Object LOCK = new Object();

    /**
     * Construct a DatabaseHelper object.
     * 
     * @param context
     *            of the application
     */
    DatabaseHelper(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public final synchronized SQLiteDatabase getReadableDatabase() {
        synchronized (LOCK) {
            return super.getReadableDatabase();
        }
    }

    @Override
    public final synchronized SQLiteDatabase getWritableDatabase() {
        synchronized (LOCK) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public final void onCreate(final SQLiteDatabase database) {
        // Both tables use fid as the primary key. PHOTO's album_fid, which has no declared type,
        // holds the album fid that PhotoDAO filters on.
        database
                .execSQL("CREATE TABLE ALBUM (fid TEXT PRIMARY KEY, id TEXT, name TEXT, description TEXT, location TEXT, link TEXT, cover_photo TEXT, privacy TEXT, photo_count INTEGER, type TEXT, created INTEGER, updated INTEGER, can_upload INTEGER, cover_photo_url TEXT, video_count INTEGER);");
        database
                .execSQL("CREATE TABLE PHOTO (fid TEXT PRIMARY KEY, id TEXT, album_fid, name TEXT, src_small TEXT, src TEXT, src_big TEXT, link TEXT, position INTEGER, created INTEGER, updated INTEGER, place TEXT, images TEXT, tags TEXT);");
    }

    /**
     * There are no upgrade steps, so raising DB_VERSION would leave the existing tables unchanged.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase database, final int oldVersion,
            final int newVersion) {
        // NO OP
    }
}
