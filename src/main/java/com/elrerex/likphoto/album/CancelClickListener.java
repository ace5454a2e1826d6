/*
 * Calls close on the held AlbumsCreateAct_ whenever the clicked view is tapped.
 */
package com.elrerex.likphoto.album;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    private AlbumsCreateAct_ activity;

    CancelClickListener(AlbumsCreateAct_ activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.close();
    }
}
