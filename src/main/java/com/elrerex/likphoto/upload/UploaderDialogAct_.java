/*
 * Upload dialog built on UploaderDialogActivity. It takes the photo list from the "photos" intent
 * extra and lets saved state override it. It then sets the uploader_dialog layout, binds the album
 * spinner and thumbnail row, wires the upload and cancel buttons and loads the albums. startUpload
 * is posted through a Handler, so the base upload start runs later on the UI thread.
 */
package com.elrerex.likphoto.upload;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.elrerex.likphoto.ActivityHelper;
import com.elrerex.likphoto.R;
import com.elrerex.likphoto.model.Album;
import com.elrerex.tool.widget.RowLayout;
import com.googlecode.androidannotations.api.SdkVersionHelper;

import java.util.ArrayList;

public final class UploaderDialogAct_ extends UploaderDialogActivity {

    /**
     * Created in the constructor, on the thread that builds the activity.
     */
    private Handler handler;

    public UploaderDialogAct_() {
        handler = new Handler();
    }

    // Lets the posted runnable reach the base implementation.
    static void callSuperStartUpload(UploaderDialogAct_ activity, ArrayList photos, Album album) {
        activity.superStartUpload(photos, album);
    }

    /**
     * Each button gets its listener only if the layout contains it. loadAlbums runs on every
     * content-view change, not just the first.
     */
    private void bindViews() {
        albumSpinner = (Spinner) findViewById(R.id.v_albums);
        findViewById(R.id.v_upload_btn);
        thumbWrapper = (RowLayout) findViewById(R.id.v_thumbs);
        findViewById(R.id.v_cancel_btn);
        View confirmBtn = findViewById(R.id.v_upload_btn);
        if (confirmBtn != null)
            confirmBtn.setOnClickListener(new ConfirmClickListener(this));
        View cancelBtn = findViewById(R.id.v_cancel_btn);
        if (cancelBtn != null)
            cancelBtn.setOnClickListener(new CancelClickListener(this));
        loadAlbums();
    }

    /**
     * A wrong-typed extra is logged and photos keeps its earlier value; a missing extra changes
     * nothing.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("photos"))
            try {
                photos = (ArrayList) extras.get("photos");
            } catch (ClassCastException e) {
                Log.e("UploaderDialogAct_",
                        "Could not cast extra to expected type, the field is left to its default value",
                        e);
            }
    }

    /**
     * The base upload start runs on the UI thread, where its toast can show.
     */
    @Override
    public final void startUpload(ArrayList photos, Album album) {
        // Returns before the upload starts; the runnable carries the photos and the album.
        handler.post(new StartUploadRunnable(this, photos, album));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Order matters: intent extras are read first and saved state second, so restored photos
        // win over the intent's. setContentView comes after super.onCreate and triggers bindViews
        // and loadAlbums.
        settings = new ActivityHelper(this);
        loadIntentExtras();
        if (savedInstanceState != null) {
            albums = (ArrayList) savedInstanceState
                    .getSerializable("mAlbums");
            photos = (ArrayList) savedInstanceState
                    .getSerializable("mPhotos");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploader_dialog);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same pre-Eclair back-key routing as the upload picker screen.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR)
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys match the ones read in onCreate.
        savedInstanceState.putSerializable("mAlbums", albums);
        savedInstanceState.putSerializable("mPhotos", photos);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    /**
     * Re-reads the extras so that a replacing intent also replaces photos.
     */
    @Override
    public final void setIntent(Intent intent) {
        super.setIntent(intent);
        loadIntentExtras();
    }

    private void superStartUpload(ArrayList photos, Album album) {
        super.startUpload(photos, album);
    }

}
