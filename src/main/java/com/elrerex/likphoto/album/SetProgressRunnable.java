/*
 * Passes the stored progress value to AlbumsAct_.callSuperUpdateProgress for the held activity. A
 * RuntimeException is logged under the AlbumsAct_ tag rather than escaping run.
 */
package com.elrerex.likphoto.album;

import android.util.Log;

final class SetProgressRunnable implements Runnable {
	private AlbumsAct_ activity;
	private final int progress;

	SetProgressRunnable(AlbumsAct_ activity, int progress) {
		this.activity = activity;
		this.progress = progress;
	}

	@Override
	public final void run() {
		try {
			AlbumsAct_.callSuperUpdateProgress(activity, progress);
		} catch (RuntimeException e) {
			Log.e("AlbumsAct_",
					"A runtime exception was thrown while executing code in a runnable", e);
		}
	}
}
