/*
 * Runnable that, when run, passes the stored message to PhotosAct_.callSuperShowProgress for the
 * held activity; a RuntimeException from it is logged under the PhotosAct_ tag and swallowed.
 */
package com.elrerex.likphoto.photo;

import android.util.Log;

final class TitleRunnable implements Runnable {
    private PhotosAct_ activity;
    private final String message;

    TitleRunnable(PhotosAct_ activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperShowProgress(activity, message);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
