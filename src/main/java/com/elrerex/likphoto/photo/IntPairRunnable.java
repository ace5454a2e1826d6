package com.elrerex.likphoto.photo;

import android.util.Log;

/**
 * Calls animateProgress with the from and to progress percentages, logging and swallowing any
 * runtime exception.
 */
final class IntPairRunnable implements Runnable {
    private PhotosAct_ activity;
    private final int from;
    private final int to;

    IntPairRunnable(PhotosAct_ activity, int from, int to) {
        this.activity = activity;
        this.from = from;
        this.to = to;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperAnimateProgress(activity, from, to);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
