package com.elrerex.likphoto.album;

import android.util.Log;

/**
 * Carries one int position into the activity through a synthetic accessor, so the value is fixed
 * when the runnable is built.
 */
final class AlbumPositionRunnable implements Runnable {

    private final int position;
    private AlbumsCreateAct_ activity;

    AlbumPositionRunnable(AlbumsCreateAct_ activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        try {
            AlbumsCreateAct_.callSuperShowProgress(activity, this.position);
        } catch (RuntimeException e) {
            // Logging instead of rethrowing keeps a failing callback from crashing the thread that
            // runs it.
            Log.e("AlbumsCreateAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
