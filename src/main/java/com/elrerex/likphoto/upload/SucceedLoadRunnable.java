/*
 * Carries the results of a local image load so UploaderAct_.callSuperOnLoadLocalImagesSucceed can
 * be run later with the loaded photos, append flag, range and more-available flag. A
 * RuntimeException from that call is logged under the UploaderAct_ tag and not rethrown.
 */
package com.elrerex.likphoto.upload;

import android.util.Log;

import java.util.ArrayList;

final class SucceedLoadRunnable implements Runnable {
    private UploaderAct_ activity;
    private final ArrayList photos;
    private final boolean appending;
    private final int start;
    private final int end;
    private final boolean hasMore;

    SucceedLoadRunnable(UploaderAct_ activity, ArrayList loadedPhotos, boolean appending, int start, int end, boolean hasMore) {
        this.activity = activity; this.photos = loadedPhotos; this.appending = appending; this.start = start; this.end = end; this.hasMore = hasMore;
    }

    @Override
    public final void run() {
        try {
            UploaderAct_.callSuperOnLoadLocalImagesSucceed(activity, photos, appending, start, end, hasMore);
            return;
        } catch(RuntimeException e) {
            Log.e("UploaderAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
