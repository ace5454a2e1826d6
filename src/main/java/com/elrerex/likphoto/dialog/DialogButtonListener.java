/*
 * Handles the OK button of the platform dialog built by AppUtils.showDialog, running the optional
 * close callback and then dismissing.
 */
package com.elrerex.likphoto.dialog;

import android.content.DialogInterface;

import com.elrerex.tool.task.TaskCallback;

final class DialogButtonListener implements DialogInterface.OnClickListener {
	private final TaskCallback callback;

	DialogButtonListener(TaskCallback closeCallback) {
		callback = closeCallback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A null callback is allowed, in which case the button only dismisses.
		if (callback != null) {
			callback.onComplete();
		}
		dialog.dismiss();
	}

}
