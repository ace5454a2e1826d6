package com.elrerex.likphoto.photo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

import com.elrerex.likphoto.R;

/**
 * Builds the grid cell layout in code and binds the thumbnail and its tint once, so it can be
 * made without an XML parent.
 */
public final class PhotoGridItemView extends PhotoThumbnailView {

    private boolean initialized = false;

    /**
     * Private, so create is the only way in, and it always runs the setup in onFinishInflate.
     */
    private PhotoGridItemView(Context context) {
        super(context);
    }

    public static PhotoThumbnailView create(Context context) {
        PhotoGridItemView instance = new PhotoGridItemView(context);
        // Called by hand because the view is not inflated from XML, so the framework would never
        // call it here.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The flag stops a second framework call from inflating the layout twice and duplicating
        // children.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.photos_grid_item, this);
            thumbnail = (ImageView) findViewById(R.id.thumbnail);
            // Pressed (and selected) cells take the pressed colour; every other state is left
            // untinted.
            tint = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[0] },
                    new int[] { getResources().getColor(R.color.photos_thumb_pressed), Color.TRANSPARENT });
        }
        // The base runs on every call, after thumbnail and tint are set, since it may rely on
        // them.
        super.onFinishInflate();
    }
}
