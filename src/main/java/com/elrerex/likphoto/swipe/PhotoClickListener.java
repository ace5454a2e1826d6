/*
 * Tap handler for a page's image. It takes the current page's bitmap from the activity and passes
 * it to PhotoViewer, and does nothing while no bitmap is shown.
 */
package com.elrerex.likphoto.swipe;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.elrerex.likphoto.viewer.PhotoViewer;
import com.elrerex.tool.log.Logger;

// opens the photo viewer with the bitmap of the current page.
final class PhotoClickListener implements View.OnClickListener {
    private PhotoPagerAdapter adapter;

    PhotoClickListener(PhotoPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        Logger.debug(PhotoPagerAdapter.TAG, "clicked on photo");
        final BitmapDrawable drawable = adapter.activity.getSelectedDrawable();
        // Null while the page has no image view or its drawable is not yet a bitmap.
        if (drawable != null) {
            PhotoViewer.show(adapter.activity, drawable.getBitmap());
        }
    }
}
