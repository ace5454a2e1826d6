/*
 * Handles the confirm button of the add-comment dialog by reading the EditText's text. Non-empty
 * text is passed with the photo to the activity's addComment and the dialog is dismissed; empty
 * text only shows a message and skips the dismiss call.
 */
package com.elrerex.likphoto.photo;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.model.RemotePhoto;

final class CommentConfirmListener implements android.content.DialogInterface.OnClickListener {
    private PhotosActivityBase activity;
    private final RemotePhoto photo;
    private final EditText commentInput;

    CommentConfirmListener(PhotosActivityBase activity, EditText commentInput, RemotePhoto photo) {
        this.activity = activity;
        this.commentInput = commentInput;
        this.photo = photo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String comment = commentInput.getText().toString();
        // TextUtils.isEmpty is true only for null or zero-length text, so whitespace such as " "
        // still counts as a comment.
        if (!TextUtils.isEmpty(comment)) {
            activity.addComment(photo, comment);
            dialog.dismiss();
        } else {
            AppUtils.showMessage(activity, "comment is empty.");
        }
    }
}
