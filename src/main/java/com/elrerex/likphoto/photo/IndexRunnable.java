/*
 * Runnable that, when run, passes the stored grid position to PhotosAct_.callSuperOnGridItemClick
 * for the held activity, logging and swallowing any RuntimeException instead of propagating it.
 */
package com.elrerex.likphoto.photo;

import android.util.Log;

final class IndexRunnable implements Runnable {
    private PhotosAct_ activity;
    private final int position;

    IndexRunnable(PhotosAct_ activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperOnGridItemClick(activity, position);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
