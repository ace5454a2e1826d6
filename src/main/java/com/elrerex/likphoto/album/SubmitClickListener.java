/*
 * Calls submit on the held AlbumsCreateAct_ whenever the clicked view is tapped.
 */
package com.elrerex.likphoto.album;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {

    private AlbumsCreateAct_ activity;

    SubmitClickListener(AlbumsCreateAct_ activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.submit();
    }
}
