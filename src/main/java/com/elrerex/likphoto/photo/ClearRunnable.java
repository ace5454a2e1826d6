/*
 * Runnable that calls PhotosAct_.callSuperDismissProgress on the held activity when run, logging
 * any RuntimeException under the PhotosAct_ tag instead of letting it propagate.
 */
package com.elrerex.likphoto.photo;

import android.util.Log;

final class ClearRunnable implements Runnable {
    private PhotosAct_ activity;

    ClearRunnable(PhotosAct_ activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperDismissProgress(activity);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
