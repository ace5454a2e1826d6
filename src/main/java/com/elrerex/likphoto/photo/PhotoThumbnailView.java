/*
 * Grid cell whose image is colour-filtered from a ColorStateList tint so it reflects touch and
 * selection. Selected cells are fixed at the tint's pressed colour. Unselected cells are re-tinted
 * from the current drawable state whenever that state changes or a touch event arrives. bind
 * resets size, image and selection each time the cell is reused for a position.
 */
package com.elrerex.likphoto.photo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.imageloader.HttpCacheRequest;
import com.elrerex.tool.imageloader.ImageLoader;

public class PhotoThumbnailView extends RelativeLayout {

    ImageView thumbnail;
    ColorStateList tint;
    private boolean selected = false;

    public PhotoThumbnailView(Context context) {
        super(context);
    }

    private void applyTint() {
        if (tint != null) {
            // A state the tint has no colour for falls back to transparent.
            int color = tint.getColorForState(getDrawableState(), Color.TRANSPARENT);
            // Selected cells are skipped, so later state changes or touches cannot replace the
            // pressed colour that bind applied.
            if (!selected) {
                thumbnail.setColorFilter(color, Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Sizes the thumbnail, loads the photo into it and tints it as pressed when selected.
     */
    public final void bind(ImageLoader imageLoader, RemotePhoto photo, int thumbLength, boolean selected) {

        thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(thumbLength, thumbLength));

        imageLoader.display(new HttpCacheRequest(photo.src, photo.fid), thumbnail);
        this.selected = selected;
        if (this.selected) {
            // The colour is taken for the pressed state regardless of the real drawable state, so
            // a selected cell looks held down even when untouched.
            int color = tint.getColorForState(new int[] { android.R.attr.state_pressed }, Color.TRANSPARENT);
            thumbnail.setColorFilter(color, Mode.SRC_ATOP);
        } else {
            applyTint();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (tint != null) {
            applyTint();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        applyTint();
        return handled;
    }

}
