package com.elrerex.likphoto.dialog;

import android.view.View;

import com.elrerex.tool.task.TaskCallback;
import com.elrerex.tool.widget.MessageDialog;

final class DismissDialogListener implements android.view.View.OnClickListener {
	private final TaskCallback callback;
	private final MessageDialog dialog;

	DismissDialogListener(TaskCallback callback, MessageDialog customDialog) {
		this.callback = callback;
		this.dialog = customDialog;
	}

	/**
	 * Used by the pre-Honeycomb MessageDialog path; it runs the optional callback and then
	 * dismisses the dialog.
	 */
	@Override
	public final void onClick(View v) {
		if (callback != null) {
			callback.onComplete();
		}
		dialog.dismiss();
	}

}
