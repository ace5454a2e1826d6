/*
 * Click handler for the swipe viewer's corner button: each click asks the activity for the bitmap
 * drawable on the current page.
 */
package com.elrerex.likphoto.swipe;

import android.view.View;

final class CornerClickListener implements View.OnClickListener {
    private SwipeViewerActivity activity;

    CornerClickListener(SwipeViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.getSelectedDrawable();
    }
}
