package com.elrerex.likphoto.album;

import com.elrerex.tool.task.ProgressListener;

final class SyncProgressListener implements ProgressListener {

    private AlbumsActivity activity;

    SyncProgressListener(AlbumsActivity activity) {
        this.activity = activity;
    }

    // maps the save progress onto the 70..90 range of the overall progress
    @Override
    public final void onProgress(int progress) {
        activity.updateProgress((int) (0.2 * progress) + 70);
    }
}
