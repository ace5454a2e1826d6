/*
 * When run, calls AlbumsCreateAct_.callSuperOnPosted on the stored activity. Any RuntimeException
 * is logged and swallowed, so it never escapes to the thread that runs it.
 */
package com.elrerex.likphoto.album;

import android.util.Log;

final class AlbumRefreshRunnable implements Runnable {

    private AlbumsCreateAct_ activity;

    AlbumRefreshRunnable(AlbumsCreateAct_ activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            AlbumsCreateAct_.callSuperOnPosted(activity);
        } catch (RuntimeException e) {
            Log.e("AlbumsCreateAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
