/*
 * Grid item click listener that forwards only the clicked position to the activity's
 * onGridItemClick; the view and id arguments are not used.
 */
package com.elrerex.likphoto.photo;

import android.view.View;
import android.widget.AdapterView;

final class PhotoItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    private PhotosAct_ activity;

    PhotoItemClickListener(PhotosAct_ activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.activity.onGridItemClick(position);
    }
}
