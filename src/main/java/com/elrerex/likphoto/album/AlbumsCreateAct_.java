/*
 * Drives the album-creation form. onCreate sets settings, runs super.onCreate and inflates
 * albums_create, and that triggers initViews. initViews binds the name, privacy, location and
 * description fields, wires the create and cancel buttons and fills the privacy spinner. postAlbum
 * runs on BackgroundExecutor, while progress, toast, the posted callback and the dismiss step are
 * posted to the main-thread handler; each runnable reaches the superclass code through the static
 * callSuper accessors and the private bridges.
 */
package com.elrerex.likphoto.album;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.elrerex.likphoto.ActivityHelper;
import com.elrerex.likphoto.R;
import com.elrerex.likphoto.model.Album;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class AlbumsCreateAct_ extends CreateAlbumActivity {
	private Handler handler;

	/**
	 * The handler is created during construction, on the main thread, so posted runnables touch
	 * views on that thread.
	 */
	public AlbumsCreateAct_() {
		this.handler = new Handler();
	}

	// Accessors used by the posted runnables to reach the superclass implementations.
	static void callSuperOnPosted(AlbumsCreateAct_ activity) {
		activity.superOnPosted();
	}

	static void callSuperShowProgress(AlbumsCreateAct_ activity, int messageId) {
		activity.superShowProgress(messageId);
	}

	static void callSuperPostAlbum(AlbumsCreateAct_ activity, Album album) {
		activity.superPostAlbum(album);
	}

	static void callSuperShowToast(AlbumsCreateAct_ activity, String message) {
		activity.superShowToast(message);
	}

	static void callSuperDismissProgress(AlbumsCreateAct_ activity) {
		activity.superDismissProgress();
	}

	private void initViews() {

		this.nameField = ((EditText) findViewById(R.id.v_name));
		this.privacySpinner = ((Spinner) findViewById(R.id.v_privacy));
		this.locationField = ((EditText) findViewById(R.id.v_location));
		findViewById(R.id.v_create_btn);
		findViewById(R.id.v_cancel_btn);
		this.descriptionField = ((EditText) findViewById(R.id.v_description));
		{
			View createButton = findViewById(R.id.v_create_btn);
			if (createButton != null) {
				createButton.setOnClickListener(new SubmitClickListener(this));
			}
		}
		{
			View cancelButton = findViewById(R.id.v_cancel_btn);
			if (cancelButton != null) {
				cancelButton.setOnClickListener(new CancelClickListener(this));
			}
		}
		// The spinner lists the R.array.privacy labels, and setSelection(0) makes the first label
		// the default choice.
		String[] privacyLabels = getResources().getStringArray(R.array.privacy);
		ArrayAdapter<String> privacyAdapter = new ArrayAdapter<String>(this, R.layout.albums_create_spinner_item, privacyLabels);
		// The open dropdown uses its own row layout, separate from the closed-spinner item layout
		// given to the constructor.
		privacyAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		this.privacySpinner.setAdapter(privacyAdapter);
		this.privacySpinner.setSelection(0);
	}

	@Override
	public final void showProgress(int messageId) {
		handler.post(new AlbumPositionRunnable(this, messageId));
	}

	@Override
	public final void postAlbum(Album album) {
		// Posting the album runs off the main thread; the UI steps that follow, such as onPosted
		// and dismissProgress, post back through the handler.
		BackgroundExecutor.execute(new AlbumItemRunnable(this, album));
	}

	@Override
	public final void showToast(String message) {
		handler.post(new CreateErrorRunnable(this, message));
	}

	@Override
	public final void onPosted() {
		handler.post(new AlbumRefreshRunnable(this));
	}

	@Override
	public final void dismissProgress() {
		handler.post(new DismissRunnable(this));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// settings is set before super.onCreate so the superclass can use it, and setContentView
		// comes last so initViews finds the inflated views.
		this.settings = new ActivityHelper(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albums_create);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// This is the same pre-Eclair BACK handling: only a non-repeated BACK press calls
		// onBackPressed, and the event still reaches super.
		if ((SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) && 
				(keyCode == KeyEvent.KEYCODE_BACK) && 
				(event.getRepeatCount() == 0)) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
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
	 * These bridges call the superclass directly; calling the public overrides from a runnable
	 * would only queue another runnable.
	 */
	private void superOnPosted() {
		super.onPosted();
	}

	private void superShowProgress(int messageId) {
		super.showProgress(messageId);
	}

	private void superPostAlbum(Album album) {
		super.postAlbum(album);
	}

	private void superShowToast(String message) {
		super.showToast(message);
	}

	private void superDismissProgress() {
		super.dismissProgress();
	}
}
