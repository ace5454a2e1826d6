/*
 * Dialog click listener whose only action, for any button, is dismissing the dialog it was invoked
 * on.
 */
package com.elrerex.likphoto.photo;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	DismissClickListener(PhotosActivityBase activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
