/*
 * Runnable that carries a photo and a comment string and, when run, forwards both to
 * PhotosAct_.callSuperAddComment for the held activity. A RuntimeException from that call is
 * logged under the PhotosAct_ tag and swallowed.
 */
package com.elrerex.likphoto.photo;

import android.util.Log;

import com.elrerex.likphoto.model.RemotePhoto;

final class CommentRunnable implements Runnable {
    private PhotosAct_ activity;
    private final RemotePhoto photo;
    private final String comment;

    CommentRunnable(PhotosAct_ activity, RemotePhoto photo, String comment) {
        this.activity = activity;
        this.photo = photo;
        this.comment = comment;
    }

    @Override
    public final void run() {
        try {
            PhotosAct_.callSuperAddComment(activity, photo, comment);
        } catch (RuntimeException e) {
            Log.e("PhotosAct_", "A runtime exception was thrown while executing code in a runnable", e);
        }
    }
}
