package com.elrerex.likphoto.album;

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

/**
 * Subclass that sends album-creation work to the UI thread or a background executor.
 */
public final class AlbumsCreateAct_ extends CreateAlbumActivity {
	private Handler handler;

	public AlbumsCreateAct_() {
		this.handler = new Handler();
	}

	// Accessors used by the posted runnables to reach the superclass implementations.
	static void callSuperOnPosted(AlbumsCreateAct_ activity) {
		activity.superOnPosted();
	}

	static void callSuperShowProgress(AlbumsCreateAct_ activity, int paramInt) {
		activity.superShowProgress(paramInt);
	}

	static void callSuperPostAlbum(AlbumsCreateAct_ activity, Album paramAlbum) {
		activity.superPostAlbum(paramAlbum);
	}

	static void callSuperShowToast(AlbumsCreateAct_ activity, String paramString) {
		activity.superShowToast(paramString);
	}

	static void callSuperDismissProgress(AlbumsCreateAct_ activity) {
		activity.superDismissProgress();
	}

	/**
	 * Binds fields and click listeners after the layout is set. Missing buttons are skipped, but a
	 * missing spinner would throw.
	 */
	private void initViews() {

		this.nameField = ((EditText) findViewById(R.id.v_name));
		this.privacySpinner = ((Spinner) findViewById(R.id.v_privacy));
		this.locationField = ((EditText) findViewById(R.id.v_location));
		// These lookups discard their results.
		findViewById(R.id.v_create_btn);
		findViewById(R.id.v_cancel_btn);
		this.descriptionField = ((EditText) findViewById(R.id.v_description));
		{
			View _btn1 = findViewById(R.id.v_create_btn);
			if (_btn1 != null) {
				_btn1.setOnClickListener(new SubmitClickListener(this));
			}
		}
		{
			View _btn2 = findViewById(R.id.v_cancel_btn);
			if (_btn2 != null) {
				_btn2.setOnClickListener(new CancelClickListener(this));
			}
		}
		// Spinner choices come from R.array.privacy, and the first entry is preselected.
		String[] arrayOfString = getResources().getStringArray(R.array.privacy);
		ArrayAdapter<String> _adapter = new ArrayAdapter<String>(this, R.layout.albums_create_spinner_item, arrayOfString);
		_adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		this.privacySpinner.setAdapter(_adapter);
		this.privacySpinner.setSelection(0);
	}

	@Override
	public final void showProgress(int paramInt) {
		handler.post(new AlbumPositionRunnable(this, paramInt));
	}

	@Override
	public final void postAlbum(Album paramAlbum) {
		// Posting the album runs off the UI thread, and its progress and results come back through
		// the handler posts.
		BackgroundExecutor.execute(new AlbumItemRunnable(this, paramAlbum));
	}

	@Override
	public final void showToast(String paramString) {
		handler.post(new CreateErrorRunnable(this, paramString));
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
	public final void onCreate(Bundle paramBundle) {
		// settings must be set before super.onCreate, which may use it; the layout is set after,
		// and setting it also runs initViews.
		this.settings = new ActivityHelper(this);
		super.onCreate(paramBundle);
		setContentView(R.layout.albums_create);
	}

	@Override
	public final boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean result;
		// Below SDK 5 the back key is routed to onBackPressed by hand, on the first press only.
		if ((SdkVersionHelper.getSdkInt() < 5) && 
				(paramInt == KeyEvent.KEYCODE_BACK) && 
				(paramKeyEvent.getRepeatCount() == 0)) {
			onBackPressed();
		}

		result = super.onKeyDown(paramInt, paramKeyEvent);
		return result;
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

	private void superOnPosted() {
		super.onPosted();
	}

	private void superShowProgress(int paramInt) {
		super.showProgress(paramInt);
	}

	private void superPostAlbum(Album paramAlbum) {
		super.postAlbum(paramAlbum);
	}

	private void superShowToast(String paramString) {
		super.showToast(paramString);
	}

	private void superDismissProgress() {
		super.dismissProgress();
	}
}
