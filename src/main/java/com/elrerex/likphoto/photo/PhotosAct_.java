/*
 * Overrides each operation of PhotosActivityBase to change the thread it runs on. Dialog, toast
 * and view updates are posted to the main thread through a Handler. Comment sending, progress
 * animation, saving, database loading and syncing run on BackgroundExecutor. Each runnable calls a
 * static callSuper accessor, which calls a private superX method that runs the base
 * implementation, so the override is not entered again. onCreate fills album and adapter before
 * the base onCreate, and every setContentView rebinds the grid views.
 */
package com.elrerex.likphoto.photo;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.RemotePhoto;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;

/**
 * Subclass that sends the photo grid's work to the UI thread or a background executor. The base
 * logic is reached through the callSuper accessors.
 */
public final class PhotosAct_ extends PhotosActivityBase {

	/**
	 * Made while the activity is constructed, so it posts to the main thread's looper.
	 */
	private Handler handler = new Handler();

	// Accessors used by the posted runnables to reach the superclass implementations.
	static void callSuperDismissProgress(PhotosAct_ activity) {
		activity.superDismissProgress();
	}

	static void callSuperAddComment(PhotosAct_ activity, RemotePhoto photo, String comment) {
		activity.superAddComment(photo, comment);
	}

	static void callSuperOnGridItemClick(PhotosAct_ activity, int position) {
		activity.superOnGridItemClick(position);
	}

	static void callSuperAnimateProgress(PhotosAct_ activity, int from, int to) {
		activity.superAnimateProgress(from, to);
	}

	static void callSuperSaveToGallery(PhotosAct_ activity, ArrayList photos) {
		activity.superSaveToGallery(photos);
	}

	static void callSuperSetProgressMessage(PhotosAct_ activity, String message) {
		activity.superSetProgressMessage(message);
	}

	static void callSuperShowAddCommentDialog(PhotosAct_ activity, RemotePhoto photo) {
		activity.superShowAddCommentDialog(photo);
	}

	static void callSuperRefreshViews(PhotosAct_ activity) {
		activity.superRefreshViews();
	}

	static void callSuperLoadPhotosFromDb(PhotosAct_ activity) {
		activity.superLoadPhotosFromDb();
	}

	static void callSuperSyncPhotosFromInternet(PhotosAct_ activity, boolean showProgressDialog) {
		activity.superSyncPhotosFromInternet(showProgressDialog);
	}

	static void callSuperShowErrorDialog(PhotosAct_ activity, String title, String message) {
		activity.superShowErrorDialog(title, message);
	}

	static void callSuperShowToast(PhotosAct_ activity, String message) {
		activity.superShowToast(message);
	}

	static void callSuperShowProgress(PhotosAct_ activity, String message) {
		activity.superShowProgress(message);
	}

	static void callSuperUpdateViews(PhotosAct_ activity) {
		activity.superUpdateViews();
	}

	/**
	 * Runs after every setContentView, so gridView and emptyView are set before the base onCreate
	 * configures the grid.
	 */
	private void initViews() {
		this.gridView = (GridView) findViewById(R.id.grid);
		this.emptyView = findViewById(R.id.no_item);
		{
			AdapterView _gridView = (AdapterView) findViewById(R.id.grid);
			if (_gridView != null) {
				// Taps go through PhotoItemClickListener, which is expected to call
				// onGridItemClick; long taps go straight to the base onItemLongClick.
				_gridView.setOnItemClickListener(new PhotoItemClickListener(this));
				_gridView.setOnItemLongClickListener(this);
			}
		}
		((ActivityPhotoGridAdapter) adapter).checkContext();
		// adapter is already set here because onCreate creates it before the base onCreate sets
		// the content view.
		this.gridView.setAdapter(adapter);
	}

	@Override
	public final void dismissProgress() {
		// Can be called from the sync's background thread; the dialog itself is dismissed on the
		// main thread.
		handler.post(new ClearRunnable(this));
	}

	@Override
	public final void addComment(RemotePhoto photo, String comment) {
		// The network call runs off the main thread, and the base result toast is posted back
		// through showToast.
		BackgroundExecutor.execute(new CommentRunnable(this, photo, comment));
	}

	@Override
	public final void onGridItemClick(int position) {
		handler.post(new IndexRunnable(this, position));
	}

	@Override
	public final void animateProgress(int from, int to) {
		// Runs apart from the sync, so the fetch is not held up. From 0 to 60 in steps of 5 the
		// loop can take 12 steps of 500 ms, about 6 s, and it stops early once isSyncing is false.
		BackgroundExecutor.execute(new IntPairRunnable(this, from, to));
	}

	@Override
	public final void saveToGallery(ArrayList photos) {
		BackgroundExecutor.execute(new ListRunnable(this, photos));
	}

	@Override
	public final void setProgressMessage(String message) {
		// Called from the progress loop and from onProgress on background threads; the dialog is
		// touched only on the main thread.
		handler.post(new NameRunnable(this, message));
	}

	@Override
	public final void showAddCommentDialog(RemotePhoto photo) {
		handler.post(new PhotoRunnable(this, photo));
	}

	@Override
	public final void refreshViews() {
		handler.post(new RefreshRunnable(this));
	}

	@Override
	public final void loadPhotosFromDb() {
		// The base query runs in the background, and the refreshViews and updateViews it calls are
		// posted back through the handler.
		BackgroundExecutor.execute(new ReloadRunnable(this));
	}

	@Override
	public final void syncPhotosFromInternet(boolean showProgressDialog) {
		// Background execution, so the fetch does not block the UI thread.
		BackgroundExecutor.execute(new SetBoolRunnable(this, showProgressDialog));
	}

	@Override
	public final void showErrorDialog(String title, String message) {
		// The error path of a background sync ends here, so the dialog is built on the main
		// thread.
		handler.post(new StringPairRunnable(this, title, message));
	}

	@Override
	public final void showToast(String message) {
		handler.post(new StringRunnable(this, message));
	}

	@Override
	public final void showProgress(String message) {
		// Posted, so a sync started with showProgressDialog true may begin fetching before the
		// dialog appears.
		handler.post(new TitleRunnable(this, message));
	}

	@Override
	public final void updateViews() {
		// Reads isSyncing and the photo list when the post runs, not when it is queued.
		handler.post(new UpdateRunnable(this));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Fields are set before super.onCreate, because the base onCreate sets the content view
		// and uses them.
		this.album = (Album) getIntent().getSerializableExtra("album");
		this.adapter = ActivityPhotoGridAdapter.create(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Binds the views right after the content is set, before the base onCreate uses gridView.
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

	private void superDismissProgress() {
		// Uses super explicitly; calling dismissProgress() here would reach the override and post
		// again without end.
		super.dismissProgress();
	}

	private void superAddComment(RemotePhoto photo, String comment) {
		super.addComment(photo, comment);
	}

	private void superOnGridItemClick(int position) {
		super.onGridItemClick(position);
	}

	private void superAnimateProgress(int from, int to) {
		super.animateProgress(from, to);
	}

	private void superSaveToGallery(ArrayList photos) {
		super.saveToGallery(photos);
	}

	private void superSetProgressMessage(String message) {
		super.setProgressMessage(message);
	}

	private void superShowAddCommentDialog(RemotePhoto photo) {
		super.showAddCommentDialog(photo);
	}

	private void superRefreshViews() {
		super.refreshViews();
	}

	private void superLoadPhotosFromDb() {
		super.loadPhotosFromDb();
	}

	private void superSyncPhotosFromInternet(boolean showProgressDialog) {
		super.syncPhotosFromInternet(showProgressDialog);
	}

	private void superShowErrorDialog(String title, String message) {
		super.showErrorDialog(title, message);
	}

	private void superShowToast(String message) {
		super.showToast(message);
	}

	private void superShowProgress(String message) {
		super.showProgress(message);
	}

	private void superUpdateViews() {
		super.updateViews();
	}
}
