package com.elrerex.likphoto.photo;

import android.app.AlertDialog;
import android.view.View;

/**
 * Hands a tap on the comment dialog's confirm button to its confirm listener without closing the
 * dialog; the listener closes it when the comment is sent.
 */
final class CommentButtonListener implements View.OnClickListener {
    private final AlertDialog dialog;
    private final CommentConfirmListener confirmListener;

    CommentButtonListener(AlertDialog dialog, CommentConfirmListener confirmListener) {
        this.dialog = dialog;
        this.confirmListener = confirmListener;
    }

    @Override
    public final void onClick(View view) {
        // The listener gets the same dialog and button id that a stock positive button would pass
        // it.
        confirmListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
    }
}
