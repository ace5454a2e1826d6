/*
 * Holds a failed load's append flag and message and, when run, passes them to
 * UploaderAct_.callSuperOnLoadLocalImagesFailed; a RuntimeException from that call is logged, not
 * rethrown.
 */
package com.elrerex.likphoto.upload;

import android.util.Log;

final class FailedLoadRunnable implements Runnable {
    private UploaderAct_ activity;
    private final boolean appending;
    private final String message;

    FailedLoadRunnable(UploaderAct_ activity, boolean append, String message) {
        this.activity = activity;
        this.appending = append;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            UploaderAct_.callSuperOnLoadLocalImagesFailed(activity, appending, message);
            return;
        } catch(RuntimeException e) {
            Log.e("UploaderAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
