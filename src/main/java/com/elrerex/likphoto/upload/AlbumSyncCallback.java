/*
 * When the task completes, opens the albums screen from the upload dialog and then closes that
 * dialog.
 */
package com.elrerex.likphoto.upload;

import com.elrerex.likphoto.album.AlbumsActivity;
import com.elrerex.tool.task.TaskCallback;

final class AlbumSyncCallback implements TaskCallback {

    private UploaderDialogActivity dialog;

    AlbumSyncCallback(UploaderDialogActivity dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onComplete() {
        AlbumsActivity.start(dialog);
        dialog.finish();
    }

}
