/*
 * A SQLiteOpenHelper for the "uploadTracker" database at version 1, holding a single
 * UPLOADED_PHOTOS table indexed by PHOTO_NAME, which HttpCacheWrapper.recordUploadedPhoto inserts
 * into.
 */
package com.elrerex.likphoto.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class UploadTrackerDb extends SQLiteOpenHelper {

    private static String dbName = "uploadTracker";
    private static int dbVersion = 1;

    UploadTrackerDb(Context context) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // ID INTEGER PRIMARY KEY aliases SQLite's rowid, so the row id that insert returns equals
        // ID.
        db.execSQL("CREATE TABLE UPLOADED_PHOTOS (ID INTEGER PRIMARY KEY, PHOTO_NAME TEXT);");
        db.execSQL("CREATE INDEX bookIndexTitle ON UPLOADED_PHOTOS(PHOTO_NAME);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.onCreate(db);
    }

}
