package com.elrerex.likphoto.photo;

import android.util.Log;

/**
 * Runs a photo sync from the internet with the given flag, logging any runtime exception instead
 * of rethrowing it.
 */
final class SetBoolRunnable implements Runnable {
    private PhotosAct_ activity;
    private final boolean flag;

    SetBoolRunnable(PhotosAct_ activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperSyncPhotosFromInternet(activity, flag);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
