package com.elrerex.likphoto.photo;

import android.util.Log;

/**
 * Shows the stored string as a toast, logging and swallowing any runtime exception.
 */
final class StringRunnable implements Runnable {
    private PhotosAct_ activity;
    private final String value;

    StringRunnable(PhotosAct_ activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperShowToast(activity, value);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
