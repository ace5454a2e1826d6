/*
 * Click handler that calls confirmUpload on the given dialog activity, which saves the chosen
 * album, starts the upload and closes.
 */
package com.elrerex.likphoto.upload;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    private UploaderDialogAct_ activity;

    ConfirmClickListener(UploaderDialogAct_ dialog) {
        this.activity = dialog;
    }

    @Override
    public final void onClick(View view) {
        activity.confirmUpload();
    }
}
