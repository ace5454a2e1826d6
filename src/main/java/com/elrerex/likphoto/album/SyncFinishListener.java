/*
 * Callback given with sync error messages. When the callback completes, it finishes the albums
 * activity.
 */
package com.elrerex.likphoto.album;

import com.elrerex.tool.task.TaskCallback;

final class SyncFinishListener implements TaskCallback {
	private AlbumsActivity activity;

	SyncFinishListener(AlbumsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onComplete() {
		activity.finish();
	}
}
