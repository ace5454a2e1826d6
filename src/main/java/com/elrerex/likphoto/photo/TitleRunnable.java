package com.elrerex.likphoto.photo;

import android.util.Log;

/**
 * Calls showProgress with the stored string, logging and swallowing any runtime exception.
 */
final class TitleRunnable implements Runnable {
    private PhotosAct_ activity;
    private final String value;

    TitleRunnable(PhotosAct_ activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperShowProgress(activity, value);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
