package com.elrerex.likphoto.photo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.elrerex.likphoto.R;
import com.elrerex.likphoto.dao.PhotoDAO;
import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.facebook.FacebookPhotoClient;
import com.elrerex.likphoto.facebook.FacebookPhotoFetcher;
import com.elrerex.likphoto.facebook.FacebookRequestException;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.likphoto.swipe.SwipeViewerActivity;
import com.elrerex.tool.grid.ThumbConfig;
import com.elrerex.tool.grid.ThumbConfigurator;
import com.elrerex.tool.log.Logger;
import com.elrerex.tool.task.ProgressListener;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Photo grid of one album: shows the photos stored for the album, syncs them from Facebook, and
 * offers share, slideshow, save and comment on a selection made in the action mode.
 */
public class PhotosActivityBase extends SherlockActivity implements AdapterView.OnItemLongClickListener, ProgressListener {
	public static final String tag = PhotosActivityBase.class.getSimpleName();

	Album album;
	ArrayList photos = null;
	PhotoGridAdapter adapter;
	boolean inActionMode = false;
	MediaScannerConnection mediaScanner;
	boolean isSyncing = false;
	private int progress = 0;
	private ProgressDialog progressDialog;
	// positions of the selected photos, in grid order
	private final TreeSet<Integer> selectedPositions = new TreeSet<Integer>();
	ActionMode actionMode;

	GridView gridView;
	View emptyView;

	public static void start(final Context context, final Album album) {
		Intent intent = new Intent(context, PhotosAct_.class);
		intent.putExtra("album", album);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// album was set by PhotosAct_ before this runs, so it is already filled in here.
		Logger.debug(tag, "onCreate " + album);
		super.onCreate(savedInstanceState);
		// In PhotosAct_ this also binds gridView, emptyView and the adapter, which the lines below
		// need.
		setContentView(R.layout.photos_grid);
		getSupportActionBar().setTitle(album.name);

		// Square cells: the adapter binds every thumbnail with thumbLength, so the options are set
		// before the grid binds its first cell.
		ThumbConfig config = ThumbConfigurator.createConfig(this, getResources().getDimension(R.dimen.photos_thumb_length), 0);
		adapter.setDisplayOptions(config);
		gridView.setNumColumns(config.columnNum);
		gridView.setColumnWidth(config.columnWidth);
		gridView.setHorizontalSpacing(config.rowAndColumnSpace);
		gridView.setVerticalSpacing(config.rowAndColumnSpace);

		// In PhotosAct_ both only queue background work, so onCreate returns before either
		// finishes.
		loadPhotosFromDb();
		syncPhotosFromInternet(true);
	}

	void loadPhotosFromDb() {
		// The list is replaced whole; getPhotos covers the time before the first load.
		photos = PhotoDAO.getPhotos(this, album.fid);
		Logger.debug(tag, "photos in db: " + photos.size());
		refreshViews();
		updateViews();
	}

	/**
	 * Fetches the album's photos, stores them and shows them from the database. A failure shows
	 * the error dialog only when nothing is stored for the album.
	 */
	void syncPhotosFromInternet(boolean showProgressDialog) {
		// A second call while one runs returns without fetching, showing progress or resetting the
		// flag.
		if (isSyncing) {
			Logger.debug(tag, "another sync is in progress, exit");
			return;
		}
		isSyncing = true;
		updateViews();
		if (showProgressDialog) {
			showProgress(getString(R.string.loading));
		}
		// Run in place it would block about 6 s (12 steps of 500 ms) before the fetch; PhotosAct_
		// runs it on another thread.
		animateProgress(0, 60);
		try {
			ArrayList<RemotePhoto> fbPhotos = FacebookPhotoFetcher.getPhotosByAlbumFid(this, album.fid);
			// this is the ProgressListener, so saving drives onProgress.
			PhotoDAO.savePhotos(this, album.fid, fbPhotos, this);
			Logger.debug(tag, "sync photos succeed");
			// In PhotosAct_ this queues a fresh read of the database rather than using fbPhotos.
			loadPhotosFromDb();
		} catch (Throwable e) {
			Logger.error(tag, e);
			// Stored photos stay on screen, so the database is read again to decide whether to
			// show the error.
			if (PhotoDAO.getPhotos(this, album.fid).size() == 0) {
				showErrorDialog(getString(R.string.error), e.getLocalizedMessage());
				EasyTracker.getTracker().sendException("PhotosAct->syncPhotosFromInternet", e, false);
			}
		} finally {
			// Without this reset a failed sync would make every later call return early.
			isSyncing = false;
			dismissProgress();
			updateViews();
		}
	}

	// maps the save progress onto the 60..100 range of the sync
	@Override
	public final void onProgress(int saveProgress) {
		// For example saveProgress 50 gives 60 + 2000 / 100 = 80 and 100 gives 100; the multiply
		// comes first so small values are not lost to integer division.
		progress = 60 + saveProgress * 40 / 100;
		setProgressMessage("(" + progress + "%) " + getString(R.string.loading));
	}

	/**
	 * Raises the shown progress by 5 every 500 ms from from to to while the fetch runs.
	 */
	void animateProgress(int from, int to) {
		progress = from;
		// isSyncing is read on each step, so the animation stops once the sync ends; Math.min
		// stops at to, e.g. 58 goes to 60, not 63.
		while (isSyncing && progress < to) {
			setProgressMessage("(" + progress + "%) " + getString(R.string.loading));
			AppUtils.sleep(500);
			progress = Math.min(progress + 5, to);
		}
	}

	void showProgress(String message) {
		// An indeterminate dialog with an empty title.
		progressDialog = ProgressDialog.show(this, "", message, true);
	}

	void setProgressMessage(String message) {
		// null before showProgress and after dismissProgress, when there is nothing to update.
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}

	void dismissProgress() {
		if (progressDialog != null) {
			try {
				// Dismissing can throw once the activity's window is gone; the reference is
				// cleared either way.
				progressDialog.dismiss();
			} catch (Throwable ignored) {
			}
			progressDialog = null;
		}
	}

	void showErrorDialog(String title, String message) {
		AppUtils.showTitledDialog(this, title, message, null);
	}

	void showToast(String message) {
		AppUtils.showToast(this, message);
	}

	void refreshViews() {
		adapter.notifyDataSetChanged();
	}

	void updateViews() {
		// Hidden while syncing, so the "no item" view does not flash before the first photos
		// arrive.
		emptyView.setVisibility(!isSyncing && getPhotos().size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Outside the action mode a tap opens the swipe viewer at that photo; inside it the tap
	 * toggles the photo's selection.
	 */
	void onGridItemClick(int position) {
		if (inActionMode) {
			// remove returns false when the position was not selected, so this toggles it.
			if (!selectedPositions.remove(position)) {
				selectedPositions.add(position);
			}
			adapter.notifyDataSetChanged();
		} else {
			SwipeViewerActivity.show(this, album, position, getPhotos(), true);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press always selects, even inside the action mode, where a tap would toggle.
		selectedPositions.add(position);
		if (!inActionMode) {
			// Only the first long press starts the action mode; later ones just add to the
			// selection.
			actionMode = startActionMode(new PhotoActionModeCallback(this, (RemotePhoto) getPhotos().get(position)));
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	final boolean isSelected(int position) {
		return selectedPositions.contains(position);
	}

	final ArrayList getSelectedPhotos() {
		ArrayList selected = new ArrayList();
		// TreeSet iterates in ascending order, so photos come out in grid order.
		for (Integer position : selectedPositions) {
			selected.add(getPhotos().get(position));
		}
		return selected;
	}

	final int getFirstSelectedIndex() {
		// -1 when nothing is selected.
		return selectedPositions.isEmpty() ? -1 : selectedPositions.first();
	}

	final void clearSelection() {
		selectedPositions.clear();
	}

	void showAddCommentDialog(RemotePhoto photo) {
		EditText commentInput = new EditText(this);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.add_comment).setView(commentInput)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, new DismissClickListener(this)).create();
		dialog.show();
		// Rebound after show, so the button does not close the dialog by itself and an empty
		// comment keeps it open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new CommentButtonListener(dialog, new CommentConfirmListener(this, commentInput, photo)));
	}

	void addComment(RemotePhoto photo, String comment) {
		try {
			FacebookPhotoClient.addComment(this, photo, comment);
			showToast(getString(R.string.op_succeed));
		} catch (FacebookRequestException e) {
			Logger.error(tag, e);
			showToast(getString(R.string.op_failed) + " " + e.getLocalizedMessage());
		}
	}

	/**
	 * Downloads each photo into the file its getUrl names, then has the media scanner scan the
	 * saved files.
	 */
	void saveToGallery(ArrayList selectedPhotos) {
		ArrayList<File> files = new ArrayList<File>();
		for (Object item : selectedPhotos) {
			RemotePhoto photo = (RemotePhoto) item;
			try {
				// Photos whose download gives no data are skipped and left out of the scan.
				byte[] data = AppUtils.downloadBytes(new URL(photo.srcBig));
				if (data == null) {
					continue;
				}
				File file = new File(photo.getUrl());
				// Creates the album folder on first save.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					// Closed in finally so a failed write does not leave the file open.
					out.close();
				}
				Logger.debug(tag, "saved " + file.getAbsolutePath());
				files.add(file);
			} catch (Throwable e) {
				Logger.error(tag, e);
			}
		}
		if (files.size() > 0) {
			// Only files that were written are scanned.
			mediaScanner = new MediaScannerConnection(this, new MediaScanClient(this, files, files.size()));
			mediaScanner.connect();
		}
	}

	/**
	 * Never returns null; before any load it gives a new empty list.
	 */
	public final ArrayList getPhotos() {
		// The fresh list is not stored, so adding to it changes nothing.
		return photos == null ? new ArrayList() : photos;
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
