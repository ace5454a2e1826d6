/*
 * Runnable that runs the base startUpload of UploaderDialogAct_ with the chosen photos and album.
 * It logs any RuntimeException instead of letting it leave the runnable.
 */
package com.elrerex.likphoto.upload;

import android.util.Log;

import com.elrerex.likphoto.model.Album;

import java.util.ArrayList;

/**
 * Runs the base startUpload of UploaderDialogAct_ with the chosen photos and album.
 */
final class StartUploadRunnable implements Runnable {
    private UploaderDialogAct_ activity;
    private final ArrayList photos;
    private final Album album;

    StartUploadRunnable(UploaderDialogAct_ activity, ArrayList photos, Album album) {
        this.activity = activity;
        this.photos = photos;
        this.album = album;
    }

    @Override
    public final void run() {
        try {
            UploaderDialogAct_.callSuperStartUpload(activity, photos, album);
        } catch (RuntimeException e) {
            // Only RuntimeException is caught; an Error still propagates.
            Log.e("UploaderDialogAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
