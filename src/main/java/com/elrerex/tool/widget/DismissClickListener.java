/*
 * Click listener that dismisses the MessageDialog it was built with, whatever view was clicked.
 */
package com.elrerex.tool.widget;

import android.view.View;

/**
 * 点击后关闭对话框的监听者
 */
final class DismissClickListener implements View.OnClickListener {
    private final MessageDialog dialog;

    DismissClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
