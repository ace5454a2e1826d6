/*
 * Robolectric tests of the uploader screen, which lists device photos in dated rows of thumbnails,
 * and of the dialog that picks an album and starts the upload service. Photos are real JPEG files
 * that writeJpeg puts in the public Pictures folder, with dates built by time. open registers
 * MediaStoreProvider under the media authority so the screen's load lists that folder, then waits
 * for the expected number of rows. Tests read rows through the adapter, click thumbnails, or open
 * UploaderDialogAct_ with blank photos and albums stored through AlbumDAO, and the app's
 * background threads are awaited after each test.
 */
package com.elrerex.likphoto.upload;

import static com.elrerex.likphoto.album.AlbumsTest.await;
import static com.elrerex.likphoto.album.AlbumsTest.awaitAppThreadsDone;
import static com.elrerex.tool.imageloader.ImageLoaderTest.isOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.device.media.MediaStoreProvider;
import com.elrerex.likphoto.ActivityHelper;
import com.elrerex.likphoto.R;
import com.elrerex.likphoto.album.AlbumsAct_;
import com.elrerex.likphoto.dao.AlbumDAO;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.likphoto.model.LocalPhotoWithAlbum;
import com.elrerex.tool.cache.CacheManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/** The uploader screen and its upload dialog, with real JPEGs in the device's pictures folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadSelectorTest {

	/** A day (10 March 2020 at noon, local time) minus the given days, plus the given minutes. */
	static long time(int daysBack, int minutes) {
		Calendar c = Calendar.getInstance();
		// Calendar is lenient, so a day before the 1st rolls back into February; time(1, 0) is 9
		// March 2020 at 12:00 and time(0, 30) is 10 March at 12:30.
		c.set(2020, Calendar.MARCH, 10 - daysBack, 12, minutes, 0);
		return c.getTimeInMillis();
	}

	/** Writes a noise JPEG of the given edge into the pictures folder, dated as given. */
	static File writeJpeg(String name, int edge, long date) throws IOException {
		// Seeding Random with the edge gives every image of one size the same noise; OR-ing
		// 0xFF000000 makes each pixel fully opaque.
		int[] pixels = new Random(edge).ints(edge * edge).map(p -> p | 0xFF000000).toArray();
		// MediaStoreProvider lists this same folder, so the file shows up in the screen's queries.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file = new File(dir, name);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(pixels, edge, edge, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// Set after the stream is closed, so no later write moves it; MediaStoreProvider reports
		// this time as DATE_TAKEN.
		file.setLastModified(date);
		return file;
	}

	/**
	 * Runs after every test so loads or thumbnail writes started by one test do not run into the
	 * next.
	 */
	@After
	public void awaitAppThreads() throws InterruptedException {
		awaitAppThreadsDone();
	}

	private UploaderAct_ open(int rows) throws InterruptedException {
		// Registered before the activity is built, so the load started by setup finds a media
		// store listing the Pictures folder.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		final UploaderAct_ activity = Robolectric.buildActivity(UploaderAct_.class).setup().get();
		// Rows arrive from a background load, so this polls until the section count matches.
		await(() -> activity.getSections().size() == rows);
		return activity;
	}

	private View row(UploaderAct_ activity, int position) {
		// A null convertView makes the adapter build a new row, so a position can be read
		// whichever rows the ListView shows.
		return activity.adapter.getView(position, null, activity.listView);
	}

	@Test
	public void listsDevicePhotosNewestFirstInDayRows() throws Exception {
		for (int i = 0; i < 4; i++) writeJpeg("today" + i + ".jpg", 256, time(0, i));
		writeJpeg("yesterday.jpg", 256, time(1, 0));
		// This 16-pixel image is the newest of the day, yet the newest thumbnail checked below is
		// today3.jpg, so the list leaves it out.
		writeJpeg("small.jpg", 16, time(0, 30));
		// Three rows: today's four photos at three columns fill a row of three and a row of one,
		// and yesterday's photo fills the third.
		UploaderAct_ activity = open(3);

		assertEquals(3, activity.columnNum);
		View first = row(activity, 0);
		// 10 March 2020 was a Tuesday and 9 March a Monday, so these check the date and weekday of
		// each day's first row.
		assertEquals("March 10", ((TextView) first.findViewById(R.id.date_text)).getText().toString());
		assertEquals("Tuesday", ((TextView) first.findViewById(R.id.week_text)).getText().toString());
		ViewGroup thumbs = (ViewGroup) first.findViewById(R.id.thumb_wrapper);
		assertEquals(3, thumbs.getChildCount());
		LocalPhoto newest = (LocalPhoto) thumbs.getChildAt(0).getTag();
		assertTrue(newest.filePath.endsWith("today3.jpg"));
		// The second row holds the rest of the same day, so its date header is hidden.
		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.date_text).getVisibility());
		assertEquals("Monday", ((TextView) row(activity, 2).findViewById(R.id.week_text)).getText().toString());
		// the shown row is one line of thumbnails, its spacing and the bottom padding
		ViewGroup shown = (ViewGroup) activity.listView.getChildAt(0).findViewById(R.id.thumb_wrapper);
		assertEquals(shown.getChildAt(0).getHeight() + 2 + shown.getPaddingBottom(), shown.getHeight());
		// The thumbnail is cached under the photo id; once app threads are done, isOpen checks
		// that the file was closed.
		await(() -> CacheManager.getFile(".thumbnails", Integer.toString(newest.id)).exists());
		awaitAppThreadsDone();
		assertFalse(isOpen(CacheManager.getFile(".thumbnails", Integer.toString(newest.id))));
	}

	@Test
	public void scrollingToTheLastRowAppendsTheNextPageAndShowsTheDate() throws Exception {
		// Sixty photos a minute apart on one day make twenty rows of three; the three-digit names
		// keep name order equal to date order.
		for (int i = 0; i < 60; i++) writeJpeg("p" + (100 + i) + ".jpg", 256, time(0, i));
		writeJpeg("older.jpg", 256, time(1, 0));
		// Only these twenty rows are expected before scrolling; the older photo's row comes after
		// the last row is selected.
		final UploaderAct_ activity = open(20);
		activity.listView.setSelection(19);
		ShadowLooper.idleMainLooper();
		await(() -> activity.getSections().size() == 21);
		// The appended row is 9 March, a Monday, holding its single photo.
		assertEquals(1, ((DateSection) activity.getSections().get(20)).photos.size());
		assertEquals("Monday", ((TextView) row(activity, 20).findViewById(R.id.week_text)).getText().toString());
		assertEquals(View.VISIBLE, activity.statusText.getVisibility());
		// While scrolling, the status text shows the date of the rows in view, then hides after a
		// second of main-looper time.
		assertEquals("2020-03-10", activity.statusText.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, activity.statusText.getVisibility());
	}

	@Test
	public void showsEmptyViewWithoutPhotos() throws Exception {
		UploaderAct_ activity = open(0);
		// open(0) can return before loading ends, since zero rows also match at the start, so this
		// waits for lastLoadedIndex to move.
		await(() -> activity.lastLoadedIndex > 0);
		assertSame(activity.emptyView, activity.containerLayout.getChildAt(activity.containerLayout.getChildCount() - 1));
	}

	@Test
	public void tappingThumbnailsSelectsInActionModeAndUploadOpensTheDialog() throws Exception {
		writeJpeg("a.jpg", 256, time(0, 1));
		writeJpeg("b.jpg", 256, time(0, 2));
		UploaderAct_ activity = open(1);
		ShadowLooper.idleMainLooper();
		ViewGroup thumbs = (ViewGroup) activity.listView.getChildAt(0).findViewById(R.id.thumb_wrapper);
		thumbs.getChildAt(0).performClick();
		thumbs.getChildAt(1).performClick();
		// actionMode is private, so it is read by reflection to check the title.
		ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
		assertEquals("2 selected", mode.getTitle().toString());
		// Idling lets the list rebind, so the row is fetched again before its selected state is
		// checked.
		ShadowLooper.idleMainLooper();
		thumbs = (ViewGroup) activity.listView.getChildAt(0).findViewById(R.id.thumb_wrapper);
		assertTrue(thumbs.getChildAt(1).isSelected());
		// Deselecting back to one photo updates the title; deselecting the last one ends action
		// mode.
		thumbs.getChildAt(1).performClick();
		assertEquals("1 selected", mode.getTitle().toString());
		thumbs.getChildAt(0).performClick();
		assertFalse(activity.inActionMode);

		thumbs.getChildAt(0).performClick();
		thumbs.getChildAt(1).performClick();
		mode = ReflectionHelpers.getField(activity, "actionMode");
		// The callback is called directly with the Upload menu item, as a tap on the action bar
		// item would do.
		new SelectionActionCallback(activity).onActionItemClicked(mode, mode.getMenu().findItem(R.id.menuUpload));
		assertTrue(activity.selectedIds.isEmpty());
		Intent dialog = shadowOf(activity).getNextStartedActivity();
		assertEquals(UploaderDialogAct_.class.getName(), dialog.getComponent().getClassName());
		assertEquals(2, ((ArrayList<?>) dialog.getSerializableExtra("photos")).size());
	}

	private static UploaderDialogAct_ openDialog(int photoCount) {
		ArrayList<LocalPhoto> photos = new ArrayList<LocalPhoto>();
		while (photos.size() < photoCount) photos.add(new LocalPhoto());
		return Robolectric.buildActivity(UploaderDialogAct_.class, new Intent().putExtra("photos", photos)).setup().get();
	}

	private static void album(String id, String name) {
		Album album = new Album();
		album.id = id;
		album.fid = "f" + id;
		album.name = name;
		AlbumDAO.insertOrUpdateAlbum(RuntimeEnvironment.getApplication(), album);
	}

	@Test
	public void uploadDialogPreselectsTheLastAlbumAndConfirmStartsTheService() throws Exception {
		album("1", "One");
		album("2", "Two");
		// The stored last album id "2" makes the spinner start on position 1, the second stored
		// album.
		new ActivityHelper(RuntimeEnvironment.getApplication()).lastAlbumId().put("2");
		UploaderDialogAct_ dialog = openDialog(2);
		Spinner albums = (Spinner) dialog.findViewById(R.id.v_albums);
		assertEquals(2, albums.getCount());
		assertEquals(1, albums.getSelectedItemPosition());
		assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.v_thumbs)).getChildCount());

		// Choosing position 0 and uploading stores "1" as the new last album and puts that album
		// on the tasks.
		albums.setSelection(0);
		dialog.findViewById(R.id.v_upload_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1", new ActivityHelper(dialog).lastAlbumId().get());
		assertTrue(dialog.isFinishing());
		ArrayList<?> tasks = (ArrayList<?>) shadowOf(dialog).getNextStartedService().getSerializableExtra("UploadTasks");
		assertEquals(2, tasks.size());
		assertEquals("1", ((LocalPhotoWithAlbum) tasks.get(1)).album.id);
		assertEquals("Upload started.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadDialogWithoutAlbumsAsksToWaitForSyncAndCancelCloses() throws Exception {
		UploaderDialogAct_ dialog = openDialog(1);
		AlertDialog wait = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please wait until the albums are synchronized.", shadowOf(wait).getMessage().toString());
		// The positive button sends the user to the albums screen and closes the dialog.
		wait.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(AlbumsAct_.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());

		album("1", "One");
		dialog = openDialog(1);
		// Cancel closes the dialog without starting the upload service.
		dialog.findViewById(R.id.v_cancel_btn).performClick();
		assertTrue(dialog.isFinishing());
		assertNull(shadowOf(dialog).getNextStartedService());
	}
}
