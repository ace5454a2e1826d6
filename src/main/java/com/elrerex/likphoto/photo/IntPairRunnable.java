package com.elrerex.likphoto.photo;

import android.util.Log;

/**
 * Calls animateProgress with the two indices in the order given, logging and swallowing any
 * runtime exception.
 */
final class IntPairRunnable implements Runnable {
    private PhotosAct_ activity;
    private final int firstIndex;
    private final int secondIndex;

    IntPairRunnable(PhotosAct_ activity, int firstIndex, int secondIndex) {
        this.activity = activity;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperAnimateProgress(activity, firstIndex, secondIndex);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
