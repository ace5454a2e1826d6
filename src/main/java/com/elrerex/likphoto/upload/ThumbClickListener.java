/*
 * Toggles the selection of one photo id on click; setItemSelected then starts or ends the action
 * mode and redraws the list as the selection changes.
 */
package com.elrerex.likphoto.upload;

import android.view.View;

final class ThumbClickListener implements View.OnClickListener {
    private UploadSelectorAdapter adapter;
    private final int photoId;

    ThumbClickListener(UploadSelectorAdapter adapter, int photoId) {
        this.adapter = adapter;
        this.photoId = photoId;
    }

    @Override
    public final void onClick(View view) {

        if (adapter.activity.isItemSelected(photoId)) {
            adapter.activity.setItemSelected(photoId, false);
        } else {
            adapter.activity.setItemSelected(photoId, true);
        }
    }
}
