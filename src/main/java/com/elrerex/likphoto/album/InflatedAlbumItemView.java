/*
 * Builds an AlbumItemView in code by inflating the albums grid item layout into itself and wiring
 * the five child view fields. create calls onFinishInflate directly because no layout inflater
 * produces this view. The initialized flag keeps a second call from inflating the layout again.
 */
package com.elrerex.likphoto.album;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerex.likphoto.R;

public final class InflatedAlbumItemView extends AlbumItemView {

    private boolean initialized = false;
    private Context context;

    private InflatedAlbumItemView(Context context) {
        super(context);
        this.context = getContext();
        if (this.context instanceof Activity) {
        }
    }

    public static AlbumItemView create(Context context) {
        InflatedAlbumItemView instance = new InflatedAlbumItemView(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // Repeat calls skip this block, so the layout is added only once and the fields are not
        // reassigned.
        if (!initialized) {
            initialized = true;
            // This view is passed as the parent, so the layout's children become its children and
            // the findViewById lookups below find them.
            inflate(getContext(), R.layout.albums_grid_item, this);
            coverImage = (ImageView) findViewById(R.id.cover);
            title = (TextView) findViewById(R.id.title);
            photoCount = (TextView) findViewById(R.id.v_photo_count);
            privacyIcon = (ImageView) findViewById(R.id.v_privacy);
            typeIcon = (ImageView) findViewById(R.id.v_type);
        }
        super.onFinishInflate();
    }
}
