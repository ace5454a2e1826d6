/*
 * Form that creates an album. submit checks the name, builds an Album from the fields and the
 * privacy spinner, and passes it to postAlbum. postAlbum creates the album remotely, fetches it
 * back by its returned object id and stores that copy in the database. onPosted then sets
 * albumsNeedReloadDB, so the albums screen reloads from the database on resume, and finishes with
 * a slide-down animation.
 */
package com.elrerex.likphoto.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.elrerex.likphoto.ActivityHelper;
import com.elrerex.likphoto.R;
import com.elrerex.likphoto.dao.AlbumDAO;
import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.facebook.FacebookAlbumCreator;
import com.elrerex.likphoto.facebook.FacebookAlbumFetcher;
import com.elrerex.likphoto.facebook.FacebookRequestException;
import com.elrerex.likphoto.model.Album;
import com.elrerex.tool.log.Logger;
import com.google.analytics.tracking.android.EasyTracker;

public class CreateAlbumActivity extends SherlockActivity {
    private static final String TAG = CreateAlbumActivity.class.getSimpleName();
    private ProgressDialog progressDialog;

    /**
     * Indexed by the spinner position, so the spinner's entries must list these four values in the
     * same order.
     */
    private static final String[] PRIVACY_OPTIONS = { "friends", "friends-of-friends", "networks", "everyone" };
    EditText nameField;
    EditText descriptionField;
    EditText locationField;
    Spinner privacySpinner;

    ActivityHelper settings;

    /**
     * Opens AlbumsCreateAct_ with a slide-up enter animation; finish and back use the matching
     * slide-down exit.
     */
    public static void start(final Activity activity) {
        activity.startActivity(new Intent(activity, AlbumsCreateAct_.class));
        activity.overridePendingTransition(R.anim.move_up_bottom, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.move_down_bottom);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.move_down_bottom);
    }

    final void close() {
        finish();
    }

    /**
     * Keeps the dialog reference so dismissProgress can close it later.
     */
    void showProgress(int messageId) {
            progressDialog = ProgressDialog.show(this, "", getString(messageId), true);
    }

    /**
     * Any failure while dismissing, for example if the window is already gone, is ignored.
     */
    void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Only FacebookRequestException is caught and shown as a failure toast. Any other exception
     * propagates after the finally block dismisses the progress dialog.
     */
    void postAlbum(Album album) {
        try {
            showProgress(R.string.please_wait);
            String objectId = FacebookAlbumCreator.createAlbum(this, album);
            Logger.debug(TAG, "posted to the server " + objectId);
            // The server copy is stored rather than the local Album, so the database row carries
            // the server-assigned fields.
            Album createdAlbum = FacebookAlbumFetcher.getAlbumByObjectId(this, objectId);
            Logger.debug(TAG, "fetched from server " + createdAlbum);
            AlbumDAO.insertOrUpdateAlbum(this, createdAlbum);
            Logger.debug(TAG, "inserted into db ");
            showToast(getString(R.string.op_succeed));
            onPosted();
        } catch (FacebookRequestException e) {
            Logger.error(TAG, e);
            showToast(getString(R.string.op_failed) + " " + e.getLocalizedMessage());
        } finally {
            dismissProgress();
        }
    }

    void showToast(String message) {
        AppUtils.showToast(this, message);
    }

    final void submit() {
        // Only the name is required; empty description and location strings are sent as they are.
        if (TextUtils.isEmpty(nameField.getText())) {
            AppUtils.showMessageWithCallback(this, "Name field is empty", null);
        } else {
            Album newAlbum = new Album();
            newAlbum.name = nameField.getText().toString();
            newAlbum.description = descriptionField.getText().toString();
            newAlbum.location = locationField.getText().toString();
            newAlbum.privacy = PRIVACY_OPTIONS[privacySpinner.getSelectedItemPosition()];
            postAlbum(newAlbum);
        }

    }

    /**
     * Requests a database reload on the next resume of the albums screen.
     */
    void onPosted() {
        settings.albumsNeedReloadDB().put(true);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EasyTracker.getInstance().activityStop(this);
    }
}
