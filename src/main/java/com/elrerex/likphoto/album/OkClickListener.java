/*
 * Positive-button listener for the changelog dialog. Its click adds nothing to the platform's own
 * dismissal of the dialog.
 */
package com.elrerex.likphoto.album;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {

    OkClickListener(AlbumsActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
