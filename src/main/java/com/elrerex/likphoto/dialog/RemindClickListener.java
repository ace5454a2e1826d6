/*
 * Handles the remind button of RateMeDialog by closing it without storing anything, so no
 * never-ask flag is recorded.
 */
package com.elrerex.likphoto.dialog;

import android.view.View;

final class RemindClickListener implements View.OnClickListener {
	private RateMeDialog dialog;

	RemindClickListener(RateMeDialog rateMeDialog) {
		this.dialog = rateMeDialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
	
}
