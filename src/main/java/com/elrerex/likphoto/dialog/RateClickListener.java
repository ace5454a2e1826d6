package com.elrerex.likphoto.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RateClickListener implements View.OnClickListener {
	private RateMeDialog dialog;

	RateClickListener(RateMeDialog rateMeDialog) {
		this.dialog = rateMeDialog;
	}

	@Override
	public final void onClick(View v) {
		// Rating once is enough, so the prompt stops as with "never".
		dialog.saveNeverAskToRate();
		// Opens the store page of this app's own package.
		dialog.context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + dialog.context.getPackageName())));
		// Closed after the store is opened, so the prompt is gone on return.
		dialog.dismiss();
	}

}
