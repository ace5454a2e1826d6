package com.elrerex.likphoto.album;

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

/**
 * Subclass that sends the base activity's work to the UI thread or a background executor. The base
 * logic is reached through the callSuper accessors.
 */
public final class AlbumsAct_ extends AlbumsActivity {

	/**
	 * Created when the activity is built, so posted runnables run on that thread's looper, the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	// Accessors used by the posted runnables to reach the superclass implementations.
	static void callSuperUpdateMenuRefresh(AlbumsAct_ activity) {
		activity.superUpdateMenuRefresh();
	}

	static void callSuperUpdateProgress(AlbumsAct_ activity, int paramInt) {
		activity.superUpdateProgress(paramInt);
	}

	static void callSuperFakeProgressTo(AlbumsAct_ activity, int paramInt1, int paramInt2) {
		activity.superFakeProgressTo(paramInt1, paramInt2);
	}

	static void callSuperShowError(AlbumsAct_ activity, String paramString) {
		activity.superShowError(paramString);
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
	 * Runs after every setContentView, so view fields are set before the base activity uses them.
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
		// Background execution, so the base sync does not block the UI thread.
		BackgroundExecutor.execute(new SyncRunnable(this));
	}

	@Override
	public final void fakeProgressTo(int paramInt1, int paramInt2) {
		BackgroundExecutor.execute(new ProgressRunnable(this, paramInt1, paramInt2));
	}

	@Override
	public final void showError(String paramString) {
		// UI-thread methods post to the handler, so they may be called from background threads.
		handler.post(new ErrorMessageRunnable(this, paramString));
	}

	@Override
	public final void loadAlbums() {
		BackgroundExecutor.execute(new LoadAlbumsRunnable(this));
	}

	@Override
	public final void updateProgress(int paramInt) {
		handler.post(new SetProgressRunnable(this, paramInt));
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
	public final void onCreate(Bundle paramBundle) {
		// Fields and saved state are restored before super.onCreate, because the base onCreate may
		// set the content view and use them.
		this.settings = new ActivityHelper(this);
		this.powerManager = ((PowerManager) getSystemService("power"));
		this.adapter = ActivityAlbumsAdapter.create(this);
		if (paramBundle != null) {
			this.isSyncing = paramBundle.getBoolean("mIsSyncAlbumsFromInternet");
			this.isLoadingAlbums = paramBundle.getBoolean("mIsLoadingAlbumsFromDB");
			// Restores what onSaveInstanceState wrote under the same keys; the keys must match in
			// both places.
			this.albums = ((ArrayList) paramBundle.getSerializable("mAlbums"));
		}
		super.onCreate(paramBundle);
	}

	@Override
	public final boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		
		boolean result;
		// Older SDKs below level 5 do not route the back key to onBackPressed, so it is called on
		// the first press only, ignoring repeats.
		if (SdkVersionHelper.getSdkInt() < 5) {
			if (paramInt == KeyEvent.KEYCODE_BACK) {
				if (paramKeyEvent.getRepeatCount() == 0) {
					onBackPressed();
				}
			}
		}
		result = super.onKeyDown(paramInt, paramKeyEvent);
		return result;
	}

	@Override
	public final void onSaveInstanceState(Bundle paramBundle) {
		super.onSaveInstanceState(paramBundle);
		paramBundle.putBoolean("mIsSyncAlbumsFromInternet", this.isSyncing);
		paramBundle.putBoolean("mIsLoadingAlbumsFromDB", this.isLoadingAlbums);
		paramBundle.putSerializable("mAlbums", this.albums);
	}

	@Override
	public final void setContentView(int paramInt) {
		super.setContentView(paramInt);
		initViews();
	}

	@Override
	public final void setContentView(View paramView) {
		super.setContentView(paramView);
		initViews();
	}

	@Override
	public final void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
		super.setContentView(paramView, paramLayoutParams);
		initViews();
	}

	private void superUpdateMenuRefresh() {
		super.updateMenuRefresh();
	}

	private void superUpdateProgress(int paramInt) {
		super.updateProgress(paramInt);
	}

	private void superFakeProgressTo(int paramInt1, int paramInt2) {
		super.fakeProgressTo(paramInt1, paramInt2);
	}

	private void superShowError(String paramString) {
		super.showError(paramString);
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
