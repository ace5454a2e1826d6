/*
 * Calls AlbumsCreateAct_.callSuperDismissProgress for the held activity. A RuntimeException is
 * logged under the AlbumsCreateAct_ tag instead of propagating out of run.
 */
package com.elrerex.likphoto.album;

import android.util.Log;

final class DismissRunnable implements Runnable {
    private AlbumsCreateAct_ activity;

    DismissRunnable(AlbumsCreateAct_ activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            AlbumsCreateAct_.callSuperDismissProgress(activity);
        } catch (RuntimeException e) {
            Log.e("AlbumsCreateAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
