/*
 * Turns one photo's 0 to 100 upload progress into that photo's slice of the whole batch's progress
 * bar and hands the result to UploadThread.updateProgress.
 */
package com.elrerex.likphoto.upload;

import com.elrerex.likphoto.model.LocalPhotoWithAlbum;
import com.elrerex.tool.log.Logger;
import com.elrerex.tool.task.ProgressListener;

final class UploadProgressCallback implements ProgressListener {

    private UploadThread uploadThread;
    private final int endProgress;
    private final int startProgress;
    private final LocalPhotoWithAlbum task;

    /**
     * Note the argument order: end comes before start.
     */
    UploadProgressCallback(UploadThread thread, int endProgress, int startProgress, LocalPhotoWithAlbum task) {
        uploadThread = thread;
        this.endProgress = endProgress;
        this.startProgress = startProgress;
        this.task = task;
    }

    @Override
    public final void onProgress(int progress) {

        // Stores the raw per-photo percentage on the service's current task.
        uploadThread.service.currentTask.index = progress;

        // With start 33 and end 66, progress 50 gives a fraction of 0.5 and a diff of 33, so the
        // overall value is 33 + (int) 16.5 = 49.
        float photoFraction = (float) progress / 100F;
        int diff = endProgress - startProgress;
        int overallProgress = startProgress + (int) (diff * photoFraction);
        Logger.warn("UploadService", (new StringBuilder()).append(
                "overallProg ").append(overallProgress).append(",").append(
                photoFraction).append(", ").append(diff).toString());
        uploadThread.updateProgress(task, overallProgress);


    }
}
