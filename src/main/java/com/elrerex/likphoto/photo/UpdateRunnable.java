/*
 * Runnable that calls PhotosAct_.callSuperUpdateViews on the held activity when run, logging any
 * RuntimeException under the PhotosAct_ tag rather than propagating it.
 */
package com.elrerex.likphoto.photo;

import android.util.Log;

final class UpdateRunnable implements Runnable {
    private PhotosAct_ activity;

    UpdateRunnable(PhotosAct_ activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperUpdateViews(activity);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
