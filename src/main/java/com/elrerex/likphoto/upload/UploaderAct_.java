/*
 * Upload photo picker built on UploadSelectorActivity. It moves local image loading onto
 * BackgroundExecutor and posts load results back through a Handler, so the base result handlers
 * run on the UI thread. Every setContentView overload rebinds the views. The loader state is saved
 * to and restored from the Bundle under fixed keys.
 */
package com.elrerex.likphoto.upload;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrerex.likphoto.R;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;

import java.util.ArrayList;

public final class UploaderAct_ extends UploadSelectorActivity {

    /**
     * Created along with the activity, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();

    // Let the background runnables reach the base implementations.
    static void callSuperLoadLocalImages(UploaderAct_ activity, int start,
                                         int end) {
        activity.superLoadLocalImages(start, end);
    }

    static void callSuperOnLoadLocalImagesSucceed(UploaderAct_ activity,
                                                  ArrayList loadedPhotosSnapshot, boolean isAppendLoad,
                                                  int start, int end,
                                                  boolean hasMore) {
        activity.superOnLoadLocalImagesSucceed(loadedPhotosSnapshot, isAppendLoad,
                start, end, hasMore);
    }

    static void callSuperOnLoadLocalImagesFailed(UploaderAct_ activity, boolean isAppendLoad,
                                                 String error) {
        activity.superOnLoadLocalImagesFailed(isAppendLoad, error);
    }

    /**
     * Fills the base class's view fields by id and then calls initViews. These fields stay null
     * until a content view is set.
     */
    private void bindViews() {
        listView = (ListView) findViewById(R.id.list);
        loadingView = findViewById(R.id.loading);
        containerLayout = (FrameLayout) findViewById(R.id.list_wrapper);
        statusText = (TextView) findViewById(R.id.display_date_msg);
        emptyView = findViewById(R.id.no_item);
        initViews();
    }

    /**
     * Only schedules a LoadImagesRunnable for the range and returns, so the calling thread never
     * does the loading itself.
     */
    @Override
    public final void loadLocalImages(int start,
                                      int end) {

        BackgroundExecutor.execute(new LoadImagesRunnable(this, start,
                end));
    }

    /**
     * Posted to the main-thread handler, so the base handler runs on the UI thread whatever thread
     * reports the result.
     */
    @Override
    public final void onLoadLocalImagesSucceed(
            ArrayList loadedPhotosSnapshot, boolean isAppendLoad,
            int start, int end,
            boolean hasMore) {

        handler.post(new SucceedLoadRunnable(this, loadedPhotosSnapshot,
                isAppendLoad, start, end, hasMore));

    }

    @Override
    public final void onLoadLocalImagesFailed(boolean isAppendLoad,
                                              String error) {

        handler.post(new FailedLoadRunnable(this, isAppendLoad, error));
    }

    /**
     * The dimension and the saved fields are set before super.onCreate, so the base onCreate
     * already sees them. Each key matches one written in onSaveInstanceState.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.thumbLength = getResources().getDimension(
                R.dimen.local_photo_thumb_length);
        if (savedInstanceState != null) {

            appending = savedInstanceState
                    .getBoolean("mIsAppendLoad");
            sections = (ArrayList) savedInstanceState
                    .getSerializable("mDateSections");
            lastLoadedIndex = savedInstanceState
                    .getInt("mLastTargetEndThumbIndex");
            loadedPhotos = (ArrayList) savedInstanceState
                    .getSerializable("mLocalImages");
            columnNum = savedInstanceState
                    .getInt("mColumnNum");
            loading = savedInstanceState
                    .getBoolean("mIsLoadingLocalImages");
            hasMore = savedInstanceState
                    .getBoolean("mHasMoreItems");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Before Eclair the platform does not call onBackPressed on its own, so a first,
        // unrepeated back press calls it here. Later releases are left to the framework.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR)
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The base state is saved first, then the loader fields under the keys that onCreate reads
     * back.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(
                "mIsAppendLoad", appending);
        savedInstanceState.putSerializable(
                "mDateSections", sections);
        savedInstanceState.putInt(
                "mLastTargetEndThumbIndex", lastLoadedIndex);
        savedInstanceState.putSerializable(
                "mLocalImages", loadedPhotos);
        savedInstanceState.putInt(
                "mColumnNum", columnNum);
        savedInstanceState.putBoolean(
                "mIsLoadingLocalImages", loading);
        savedInstanceState.putBoolean(
                "mHasMoreItems", hasMore);
    }

    /**
     * Each overload binds the views right after the layout is set, so any setContentView call
     * leaves the fields current.
     */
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
     * Private wrappers around the base methods; the static helpers above expose them to other
     * classes in the package.
     */
    private void superLoadLocalImages(int start, int end) {
        super.loadLocalImages(start, end);
    }

    private void superOnLoadLocalImagesSucceed(ArrayList loadedPhotosSnapshot, boolean isAppendLoad,
                                               int start, int end,
                                               boolean hasMore) {
        super.onLoadLocalImagesSucceed(loadedPhotosSnapshot, isAppendLoad, start,
                end, hasMore);
    }

    private void superOnLoadLocalImagesFailed(boolean isAppendLoad, String error) {
        super.onLoadLocalImagesFailed(isAppendLoad, error);
    }
}
