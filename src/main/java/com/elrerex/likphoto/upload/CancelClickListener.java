/*
 * Click handler that cancels the given dialog activity, which closes it through finish.
 */
package com.elrerex.likphoto.upload;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private UploaderDialogAct_ activity;

    CancelClickListener(UploaderDialogAct_ dialog) {
        this.activity = dialog;
    }

    @Override
    public final void onClick(View view) {
        activity.cancel();
    }
}
