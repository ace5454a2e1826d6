/*
 * Grid adapter that reads the photo list and selection state through the activity field on every
 * call. After notifyDataSetChanged, count and contents therefore follow the activity's current
 * list. getView reuses or creates a thumbnail cell and binds it with the shared ImageLoader, the
 * size from the display options and the position's selected state.
 */
package com.elrerex.likphoto.photo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.imageloader.ImageLoader;
import com.elrerex.tool.grid.ThumbConfig;

public class PhotoGridAdapter extends BaseAdapter {
    PhotosActivityBase activity;
    private ImageLoader imageLoader = new ImageLoader();
    private ThumbConfig displayOptions;
    
    public final void setDisplayOptions(ThumbConfig displayOptions) {
        this.displayOptions = displayOptions;
    }

    @Override
    public int getCount() {
        return activity.getPhotos().size();
    }

    @Override
    public Object getItem(int position) {
        return activity.getPhotos().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id is not tied to a photo once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoThumbnailView thumbnail = (convertView == null) ? PhotoGridItemView.create(activity)
                : (PhotoThumbnailView) convertView;

        RemotePhoto photo = (RemotePhoto) getItem(position);
        // setDisplayOptions must have been called before the first getView, since thumbLength is
        // read from it.
        thumbnail.bind(imageLoader, photo, displayOptions.thumbLength, activity.isSelected(position));

        return thumbnail;
    }
}
