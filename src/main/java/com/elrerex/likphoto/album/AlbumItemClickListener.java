/*
 * Forwards a tap on a grid item to AlbumsAct_.openAlbum. The tapped position is used as an index
 * into the activity's albums list, and the view and id are ignored.
 */
package com.elrerex.likphoto.album;

import android.view.View;
import android.widget.AdapterView;

final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
	private AlbumsAct_ activity;

	AlbumItemClickListener(AlbumsAct_ activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.openAlbum(position);
	}
}
