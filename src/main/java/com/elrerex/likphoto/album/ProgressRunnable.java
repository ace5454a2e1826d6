/*
 * Passes the stored from and to bounds to AlbumsAct_.callSuperFakeProgressTo for the held
 * activity. A RuntimeException is logged under the AlbumsAct_ tag rather than escaping run.
 */
package com.elrerex.likphoto.album;

import android.util.Log;

final class ProgressRunnable implements Runnable {
	private AlbumsAct_ activity;
	private final int from;
	private final int to;

	@Override
	public final void run() {
		try {
			AlbumsAct_.callSuperFakeProgressTo(activity, from, to);
		} catch (RuntimeException e) {
			Log.e("AlbumsAct_",
					"A runtime exception was thrown while executing code in a runnable", e);
		}
	}

	ProgressRunnable(AlbumsAct_ activity, int from, int to) {
		this.activity = activity;
		this.from = from;
		this.to = to;
	}
}
