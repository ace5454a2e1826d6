package com.elrerex.likphoto.album;

import android.util.Log;

/**
 * Posts a progress value to the activity, logging runtime exceptions instead of letting them
 * escape the runnable.
 */
final class SetProgressRunnable implements Runnable {
	private AlbumsAct_ activity;
	private final int progress;

	SetProgressRunnable(AlbumsAct_ activity, int paramInt) {
		this.activity = activity;
		progress = paramInt;
	}

	@Override
	public final void run() {
		try {
			AlbumsAct_.callSuperUpdateProgress(activity, progress);
		} catch (RuntimeException localRuntimeException) {
			Log.e("AlbumsAct_",
					"A runtime exception was thrown while executing code in a runnable", localRuntimeException);
		}
	}
}
