package com.elrerex.likphoto.photo;

import android.util.Log;

/**
 * Calls setProgressMessage with the stored string, logging and swallowing any runtime exception.
 */
final class NameRunnable implements Runnable {
    private PhotosAct_ activity;
    private final String value;

    NameRunnable(PhotosAct_ activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperSetProgressMessage(activity, value);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
