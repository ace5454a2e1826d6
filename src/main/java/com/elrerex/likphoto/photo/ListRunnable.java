/*
 * Runnable holding a list of photos that, when run, hands the list to
 * PhotosAct_.callSuperSaveToGallery for the held activity; any RuntimeException is logged under
 * the PhotosAct_ tag rather than thrown.
 */
package com.elrerex.likphoto.photo;

import android.util.Log;

import java.util.ArrayList;

final class ListRunnable implements Runnable {
    private PhotosAct_ activity;
    private final ArrayList photos;

    ListRunnable(PhotosAct_ activity, ArrayList photos) {
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperSaveToGallery(activity, photos);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
