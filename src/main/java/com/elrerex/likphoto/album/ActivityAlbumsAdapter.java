/*
 * Builds an AlbumsAdapter through create(Context). When the context is an AlbumsActivity, it
 * becomes the adapter's activity, whose getAlbums list the adapter displays.
 */
package com.elrerex.likphoto.album;

import android.app.Activity;
import android.content.Context;

public final class ActivityAlbumsAdapter extends AlbumsAdapter {
	private Context context;

	private ActivityAlbumsAdapter(Context context) {
		this.context = context;

		if (this.context instanceof Activity) {
		}

		// Any other context leaves the inherited activity field unset.
		if (this.context instanceof AlbumsActivity) {
			activity = (AlbumsActivity) this.context;
		}
	}

	public static ActivityAlbumsAdapter create(Context context) {
		return new ActivityAlbumsAdapter(context);
	}

	public final void checkActivity() {
		if (!(context instanceof Activity)) {
		}
	}
}
