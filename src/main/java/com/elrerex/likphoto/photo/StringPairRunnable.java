/*
 * Captures a PhotosAct_ activity plus a title and a message at construction and, on run, hands all
 * three to the static PhotosAct_.callSuperShowErrorDialog. Failures are reported through Log.e
 * with the PhotosAct_ tag.
 */
package com.elrerex.likphoto.photo;

import android.util.Log;

/**
 * Calls showErrorDialog with the title and message, logging and swallowing any runtime
 * exception.
 */
final class StringPairRunnable implements Runnable {
    private PhotosAct_ activity;
    private final String title;
    private final String message;

    StringPairRunnable(PhotosAct_ activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperShowErrorDialog(activity, title, message);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
