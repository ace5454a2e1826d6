/*
 * Passes the message to AlbumsCreateAct_.callSuperShowToast for the held activity. A
 * RuntimeException is logged under the AlbumsCreateAct_ tag rather than propagating out of run.
 */
package com.elrerex.likphoto.album;

import android.util.Log;

final class CreateErrorRunnable implements Runnable {
    private AlbumsCreateAct_ activity;
    private final String message;

    CreateErrorRunnable(AlbumsCreateAct_ activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            AlbumsCreateAct_.callSuperShowToast(activity, this.message);
        } catch (RuntimeException e) {
            Log.e("AlbumsCreateAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
