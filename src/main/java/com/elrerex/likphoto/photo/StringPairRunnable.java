package com.elrerex.likphoto.photo;

import android.util.Log;

/**
 * Calls showErrorDialog with both strings in constructor order, logging and swallowing any runtime
 * exception.
 */
final class StringPairRunnable implements Runnable {
    private PhotosAct_ activity;
    private final String first;
    private final String second;

    StringPairRunnable(PhotosAct_ activity, String first, String second) {
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperShowErrorDialog(activity, first, second);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
