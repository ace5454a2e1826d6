package com.elrerex.likphoto.upload;

import android.content.Context;
import android.graphics.PorterDuff.Mode;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.tool.imageloader.ImageLoader;

/**
 * One selectable thumbnail of the uploader's rows. It keeps its LocalPhoto as its tag, so a row can
 * be rebound from its views alone.
 */
public final class UploadSection extends FrameLayout {

    /**
     * Drawn over a selected thumbnail.
     */
    static final int SELECTED_COLOR = 0x880099CC;

    ImageView thumbnail;

    UploadSection(Context context) {
        super(context);
    }

    /**
     * Shows the photo's thumbnail, made from its file, unless a fling is running; the adapter
     * rebinds the visible thumbnails once the fling ends.
     */
    public final void bind(ImageLoader imageLoader, boolean selected, UploadSelectorAdapter adapter, LocalPhoto photo) {
        // The tag is set first so the row can find this photo even when the image is not loaded.
        setTag(photo);
        setSelected(selected);
        if (adapter.isFling) {
            // Cleared so a reused view does not show its earlier photo while flinging.
            thumbnail.setImageDrawable(null);
        } else {
            imageLoader.display(new AppUtils(photo), thumbnail);
        }
        if (selected) {
            // SRC_ATOP tints only the image's own pixels, not transparent areas.
            thumbnail.setColorFilter(SELECTED_COLOR, Mode.SRC_ATOP);
        } else {
            // Cleared because views are reused and may still carry an earlier tint.
            thumbnail.clearColorFilter();
        }
    }
}
