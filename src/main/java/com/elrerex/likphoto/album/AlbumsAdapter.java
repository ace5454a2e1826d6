/*
 * Grid adapter that reads albums from the activity's getAlbums on every call. Calling
 * notifyDataSetChanged after albums is replaced is therefore enough to refresh it. The activity
 * field must be set, for example by ActivityAlbumsAdapter, before the grid asks for a count.
 */
package com.elrerex.likphoto.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrerex.likphoto.model.Album;
import com.elrerex.tool.imageloader.ImageLoader;

public class AlbumsAdapter extends BaseAdapter {
    private static final String TAG = AlbumsAdapter.class.getSimpleName();

    AlbumsActivity activity;
    /**
     * One loader is shared by all rows for their images.
     */
    private ImageLoader imageLoader;

    public AlbumsAdapter() {
        imageLoader = new ImageLoader();
    }

    @Override
    public int getCount() {
        return activity.getAlbums().size();
    }

    @Override
    public Object getItem(final int position) {
        return activity.getAlbums().get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final AlbumItemView itemView;

        // A recycled convertView is reused as an AlbumItemView; otherwise a new item view is
        // inflated.
        if (convertView == null)
            itemView = InflatedAlbumItemView.create(activity);

        else
            itemView = (AlbumItemView) convertView;

        // Binds only when the position is within the current list. An out-of-range position
        // returns the view unbound.
        if (getCount() > position) {
            final Album album = activity.getAlbums().get(position);
            itemView.bind(imageLoader, album, album.name);
        }
        return itemView;
    }

}
