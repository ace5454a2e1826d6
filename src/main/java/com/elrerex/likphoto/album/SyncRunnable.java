/*
 * Calls AlbumsAct_.callSuperSyncAlbumsFromInternet for the held activity. A RuntimeException is
 * logged under the AlbumsAct_ tag instead of propagating out of run.
 */
package com.elrerex.likphoto.album;

import android.util.Log;

final class SyncRunnable implements Runnable {
	private AlbumsAct_ activity;

	SyncRunnable(AlbumsAct_ activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			AlbumsAct_.callSuperSyncAlbumsFromInternet(activity);
		} catch (RuntimeException e) {
			Log.e("AlbumsAct_",
					"A runtime exception was thrown while executing code in a runnable", e);
		}
	}
}
