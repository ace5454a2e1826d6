package com.elrerex.likphoto.album;

import android.util.Log;

/**
 * Shows the progress dialog with the given message id, fixed when the runnable is built.
 */
final class AlbumPositionRunnable implements Runnable {

    private final int messageId;
    private AlbumsCreateAct_ activity;

    AlbumPositionRunnable(AlbumsCreateAct_ activity, int messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        try {
            AlbumsCreateAct_.callSuperShowProgress(activity, this.messageId);
        } catch (RuntimeException e) {
            // Logging instead of rethrowing keeps a failing callback from crashing the thread that
            // runs it.
            Log.e("AlbumsCreateAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
