/*
 * Handles the decline button of RateMeDialog: it stores the never-ask flag first, then closes the
 * dialog.
 */
package com.elrerex.likphoto.dialog;

import android.view.View;

final class DontRateClickListener implements View.OnClickListener {
	private RateMeDialog dialog;

	DontRateClickListener(RateMeDialog rateMeDialog) {
		this.dialog = rateMeDialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.saveNeverAskToRate();

		dialog.dismiss();
	}
	
}
