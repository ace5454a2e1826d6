/*
 * Wraps AlbumsActivity so that each overridden work method is either handed to BackgroundExecutor
 * or posted to a main-thread Handler. The posted runnable then reaches the superclass
 * implementation through the static callSuper accessors and the private super bridges. onCreate
 * builds the helper, power manager and adapter, and restores the sync and load flags and the album
 * list before super.onCreate runs. onSaveInstanceState writes those same three keys back. Every
 * setContentView variant calls initViews afterwards, so the view fields and grid adapter are bound
 * only once a layout has been set.
 */
package com.elrerex.likphoto.album;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.elrerex.likphoto.ActivityHelper;
import com.elrerex.likphoto.R;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;

import java.util.ArrayList;

public final class AlbumsAct_ extends AlbumsActivity {

	/**
	 * Handler() binds to the Looper of the thread that constructs it, and activities are
	 * constructed on the main thread, so every handler.post below runs its UI update there.
	 */
	private Handler handler = new Handler();

	// Accessors used by the posted runnables to reach the superclass implementations.
	static void callSuperUpdateMenuRefresh(AlbumsAct_ activity) {
		activity.superUpdateMenuRefresh();
	}

	static void callSuperUpdateProgress(AlbumsAct_ activity, int progress) {
		activity.superUpdateProgress(progress);
	}

	static void callSuperFakeProgressTo(AlbumsAct_ activity, int from, int to) {
		activity.superFakeProgressTo(from, to);
	}

	static void callSuperShowError(AlbumsAct_ activity, String message) {
		activity.superShowError(message);
	}

	static void callSuperUpdateListView(AlbumsAct_ activity) {
		activity.superUpdateListView();
	}

	static void callSuperUpdateUi(AlbumsAct_ activity) {
		activity.superUpdateUi();
	}

	static void callSuperUpdateLoadingViews(AlbumsAct_ activity) {
		activity.superUpdateLoadingViews();
	}

	static void callSuperSyncAlbumsFromInternet(AlbumsAct_ activity) {
		activity.superSyncAlbumsFromInternet();
	}

	static void callSuperLoadAlbums(AlbumsAct_ activity) {
		activity.superLoadAlbums();
	}

	/**
	 * This must run after super.setContentView, because findViewById returns views only from the
	 * installed layout; it also relies on adapter having been created in onCreate first.
	 */
	private void initViews() {
		this.contentFrame = (FrameLayout) findViewById(R.id.content_container);
		this.loadingLayout = findViewById(R.id.toolbar_loading);
		this.listLayout = findViewById(R.id.more_button);
		this.loadingText = (TextView) findViewById(R.id.loading);
		this.gridView = (GridView) findViewById(R.id.grid);
		this.errorView = findViewById(R.id.toolbar);
		this.emptyView = findViewById(R.id.no_item);
		{
			AdapterView _gridView = (AdapterView) findViewById(R.id.grid);
			if (_gridView != null) {
				_gridView.setOnItemClickListener(new AlbumItemClickListener(this));
			}
		}
		((ActivityAlbumsAdapter) adapter).checkActivity();
		this.gridView.setAdapter(adapter);
	}

	@Override
	public final void syncAlbumsFromInternet() {
		// Network sync, progress faking and album loading go to BackgroundExecutor so they do not
		// block the main thread; the runnable gets the activity so it can reach the superclass
		// work.
		BackgroundExecutor.execute(new SyncRunnable(this));
	}

	@Override
	public final void fakeProgressTo(int from, int to) {
		BackgroundExecutor.execute(new ProgressRunnable(this, from, to));
	}

	@Override
	public final void showError(String message) {
		// Error, progress and view updates are posted rather than run directly, so they reach the
		// main thread even when background work calls them.
		handler.post(new ErrorMessageRunnable(this, message));
	}

	@Override
	public final void loadAlbums() {
		BackgroundExecutor.execute(new LoadAlbumsRunnable(this));
	}

	@Override
	public final void updateProgress(int progress) {
		handler.post(new SetProgressRunnable(this, progress));
	}

	@Override
	public final void updateUi() {
		handler.post(new UpdateUiRunnable(this));
	}

	@Override
	public final void updateLoadingViews() {
		handler.post(new LoadingViewsRunnable(this));
	}

	@Override
	public final void updateListView() {
		handler.post(new UpdateListRunnable(this));
	}

	@Override
	public final void updateMenuRefresh() {
		handler.post(new RefreshMenuRunnable(this));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		this.settings = new ActivityHelper(this);
		this.powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		this.adapter = ActivityAlbumsAdapter.create(this);
		// These keys match the ones written in onSaveInstanceState; with a null bundle (first
		// launch) the flags and albums keep their field defaults.
		if (savedInstanceState != null) {
			this.isSyncing = savedInstanceState.getBoolean("mIsSyncAlbumsFromInternet");
			this.isLoadingAlbums = savedInstanceState.getBoolean("mIsLoadingAlbumsFromDB");
			this.albums = ((ArrayList) savedInstanceState.getSerializable("mAlbums"));
		}
		// The fields are assigned before super.onCreate so the superclass already sees the
		// settings, the adapter and any restored state.
		super.onCreate(savedInstanceState);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Before Eclair the framework did not route BACK to onBackPressed, so the first press
		// (repeat count 0) calls it here; held-key repeats are ignored, and the event still goes
		// to super.onKeyDown.
		if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getRepeatCount() == 0) {
					onBackPressed();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// super runs first so the framework saves its own view state, and then the three extra
		// keys are added.
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsSyncAlbumsFromInternet", this.isSyncing);
		outState.putBoolean("mIsLoadingAlbumsFromDB", this.isLoadingAlbums);
		outState.putSerializable("mAlbums", this.albums);
	}

	@Override
	public final void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initViews();
	}

	@Override
	public final void setContentView(View view) {
		super.setContentView(view);
		initViews();
	}

	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initViews();
	}

	/**
	 * These private bridges call the superclass directly, because calling the public final
	 * override from a runnable would just post or execute another runnable instead of doing the
	 * work.
	 */
	private void superUpdateMenuRefresh() {
		super.updateMenuRefresh();
	}

	private void superUpdateProgress(int progress) {
		super.updateProgress(progress);
	}

	private void superFakeProgressTo(int from, int to) {
		super.fakeProgressTo(from, to);
	}

	private void superShowError(String message) {
		super.showError(message);
	}

	private void superUpdateListView() {
		super.updateListView();
	}

	private void superUpdateUi() {
		super.updateUi();
	}

	private void superUpdateLoadingViews() {
		super.updateLoadingViews();
	}

	private void superSyncAlbumsFromInternet() {
		super.syncAlbumsFromInternet();
	}

	private void superLoadAlbums() {
		super.loadAlbums();
	}
}
