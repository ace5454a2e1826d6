/*
 * Runnable that passes the stored showProgressDialog flag to
 * PhotosAct_.callSuperSyncPhotosFromInternet for the held activity when run; a RuntimeException
 * from that call is logged under the PhotosAct_ tag and swallowed.
 */
package com.elrerex.likphoto.photo;

import android.util.Log;

final class SetBoolRunnable implements Runnable {
    private PhotosAct_ activity;
    private final boolean showProgressDialog;

    SetBoolRunnable(PhotosAct_ activity, boolean showProgressDialog) {
        this.activity = activity;
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperSyncPhotosFromInternet(activity, showProgressDialog);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
