/*
 * Runnable holding a photo that, when run, calls PhotosAct_.callSuperShowAddCommentDialog with it
 * for the held activity, logging any RuntimeException under the PhotosAct_ tag instead of
 * throwing.
 */
package com.elrerex.likphoto.photo;

import android.util.Log;

import com.elrerex.likphoto.model.RemotePhoto;

final class PhotoRunnable implements Runnable {
    private PhotosAct_ activity;
    private final RemotePhoto photo;

    PhotoRunnable(PhotosAct_ activity, RemotePhoto photo) {
        this.activity = activity;
        this.photo = photo;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperShowAddCommentDialog(activity, photo);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
