/*
 * Passes the stored message to AlbumsAct_.callSuperShowError for the held activity. A
 * RuntimeException is logged under the AlbumsAct_ tag instead of escaping run.
 */
package com.elrerex.likphoto.album;

import android.util.Log;

final class ErrorMessageRunnable implements Runnable {
	private AlbumsAct_ activity;
	private final String message;

	@Override
	public final void run() {
		try {
			AlbumsAct_.callSuperShowError(activity, message);
		} catch (RuntimeException e) {
			Log.e("AlbumsAct_",
					"A runtime exception was thrown while executing code in a runnable", e);
		}
	}

	ErrorMessageRunnable(AlbumsAct_ activity, String message) {
		this.activity = activity;
		this.message = message;
	}
}
