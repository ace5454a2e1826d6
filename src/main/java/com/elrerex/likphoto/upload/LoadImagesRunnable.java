/*
 * Holds an index range and, when run, passes it to UploaderAct_.callSuperLoadLocalImages; a
 * RuntimeException from that call is logged under the UploaderAct_ tag instead of propagating.
 */
package com.elrerex.likphoto.upload;

import android.util.Log;

final class LoadImagesRunnable implements Runnable {
    private UploaderAct_ activity;
    private final int start;
    private final int end;

    LoadImagesRunnable(UploaderAct_ activity, int start, int end) {
        this.activity = activity; this.start = start; this.end = end;
    }

    @Override
    public final void run() {
        try {
            UploaderAct_.callSuperLoadLocalImages(this.activity, start, end);
            return;
        } catch(RuntimeException e) {
            Log.e("UploaderAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
