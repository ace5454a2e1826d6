/*
 * Wraps one album so that, when run, it passes the album and the stored activity to
 * AlbumsCreateAct_.callSuperPostAlbum. Any RuntimeException from that call is logged under the
 * AlbumsCreateAct_ tag and swallowed, so it never reaches the thread that runs this runnable.
 */
package com.elrerex.likphoto.album;

import android.util.Log;

import com.elrerex.likphoto.model.Album;

final class AlbumItemRunnable implements Runnable {

    private final Album album;
    private AlbumsCreateAct_ activity;

    AlbumItemRunnable(AlbumsCreateAct_ activity, Album album) {
        this.activity = activity;
        this.album = album;
    }

    @Override
    public final void run() {
        try {
            AlbumsCreateAct_.callSuperPostAlbum(activity, this.album);
        } catch (RuntimeException e) {
            Log.e("AlbumsCreateAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
