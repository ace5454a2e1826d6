/*
 * Robolectric tests of UploadService and its UploadThread against GraphServer, an in-process Graph
 * API that setUp resets along with FacebookHelper's cached client. signIn saves a session in the
 * "facebook-session" preferences, then creates an album on the server and stores it locally; tasks
 * builds upload tasks with fresh ids from real JPEGs, or from paths with no file. run starts the
 * service and waits for its upload thread to end, after which tests check the server's photos, the
 * local upload records, the broadcasts and the notification, whose tap intent either opens the
 * albums screen or retries the failed tasks. The last test calls uploadPhoto by hand to check the
 * progress math.
 */
package com.elrerex.likphoto.upload;

import static com.elrerex.likphoto.album.AlbumsTest.await;
import static com.elrerex.likphoto.upload.UploadSelectorTest.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.album.AlbumsAct_;
import com.elrerex.likphoto.dao.AlbumDAO;
import com.elrerex.likphoto.dao.LocalImageDAO;
import com.elrerex.likphoto.dialog.FacebookHelper;
import com.elrerex.likphoto.facebook.FacebookAlbumCreator;
import com.elrerex.likphoto.facebook.FacebookAlbumFetcher;
import com.elrerex.likphoto.facebook.FacebookPhotoFetcher;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.LocalPhotoWithAlbum;
import com.elrerex.tool.cache.CacheManager;
import com.elrerex.tool.image.BitmapUtils;
import com.facebook.android.Facebook;
import com.facebook.android.GraphServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** UploadService and its UploadThread against the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Set by signIn; null while a test runs signed out, so its tasks carry no album.
	 */
	private Album album;
	/** Unique in the run, as the thumbnail cache outlives a test. */
	private static int nextId = 100000;

	@Before
	public void setUp() {
		// Both are process-wide, so clearing them starts each test with an empty server and no
		// signed-in client.
		GraphServer.reset();
		ReflectionHelpers.setStaticField(FacebookHelper.class, "facebook", null);
	}

	/** Signs in as the login screen does, then makes an album on the server and stores it. */
	private void signIn() throws Throwable {
		// The listener saves the token and an absolute expiry in milliseconds: an expires_in of
		// "3600" gives now plus 3,600,000.
		new Facebook("app").authorize(null, new String[0], values -> app.getSharedPreferences("facebook-session", 0).edit()
				.putString("access_token", values.getString("access_token"))
				.putLong("expires_in", System.currentTimeMillis() + 1000L * Long.parseLong(values.getString("expires_in"))).commit());
		// Cleared again so the next use builds its client from the session just saved.
		ReflectionHelpers.setStaticField(FacebookHelper.class, "facebook", null);
		Album created = new Album();
		created.name = "Trip";
		// createAlbum returns the new album's object id, which is used to fetch the full album
		// with its fid.
		album = FacebookAlbumFetcher.getAlbumByObjectId(app, FacebookAlbumCreator.createAlbum(app, created));
		AlbumDAO.insertOrUpdateAlbum(app, album);
	}

	private ArrayList<LocalPhotoWithAlbum> tasks(String... names) throws Throwable {
		ArrayList<LocalPhotoWithAlbum> tasks = new ArrayList<LocalPhotoWithAlbum>();
		for (String name : names) {
			LocalPhotoWithAlbum task = new LocalPhotoWithAlbum();
			// Fresh ids keep this task from finding a thumbnail cached by another test.
			task.id = nextId++;
			// Names starting with "missing" stay as paths with nothing behind them, so their
			// uploads fail.
			task.filePath = name.startsWith("missing") ? name : writeJpeg(name, 256, UploadSelectorTest.time(0, 0)).getPath();
			task.album = album;
			tasks.add(task);
		}
		return tasks;
	}

	private UploadService run(Intent intent) throws Throwable {
		UploadService service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1).get();
		// the thread still reports the end and stops the service after it clears working
		Thread thread = ReflectionHelpers.getField(service, "uploadThread");
		// Polling until the thread has died lets the assertions see the final notification and the
		// stop.
		await(() -> !thread.isAlive());
		return service;
	}

	private Notification notification() {
		return shadowOf(notifications).getAllNotifications().get(0);
	}

	private static ArrayList<?> tasksOf(Intent intent) {
		return (ArrayList<?>) intent.getSerializableExtra("UploadTasks");
	}

	private int photosOnServer() throws Throwable {
		return FacebookPhotoFetcher.getPhotosByAlbumFid(app, album.fid).size();
	}

	@Test
	public void uploadsEachPhotoToTheAlbumRecordsItAndOpensAlbumsFromTheResult() throws Throwable {
		signIn();
		UploadService service = run(new Intent(app, UploadService.class).putExtra("UploadTasks", tasks("a.jpg", "b.jpg")));
		assertEquals(2, photosOnServer());
		// uploadTracker's UPLOADED_PHOTOS holds one row for each uploaded photo.
		assertEquals(2, DatabaseUtils.longForQuery(app.openOrCreateDatabase("uploadTracker", 0, null), "SELECT COUNT(*) FROM UPLOADED_PHOTOS", null));
		// The stored album's photo count rises to match the two uploads.
		assertEquals(2, ((Album) AlbumDAO.getAlbums(app).get(0)).photoCount);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toSet())
				.containsAll(List.of(UploadService.ACTION_START, UploadService.ACTION_UPDATE, UploadService.ACTION_END)));
		assertEquals("Upload complete", shadowOf(notification()).getContentTitle());
		assertEquals("2 succeeded, 0 failed", shadowOf(notification()).getContentText());
		assertEquals(AlbumsAct_.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void withoutSessionTheQueueWaitsForRetryAndFailedPhotosAreRetriedAgain() throws Throwable {
		// Signed out with a null album, no upload in this run can succeed.
		ArrayList<LocalPhotoWithAlbum> tasks = tasks("a.jpg", "missing.jpg");
		tasks.add(tasks.get(0));
		run(new Intent(app, UploadService.class).putExtra("UploadTasks", tasks));
		assertEquals("Upload failed, tap to retry", shadowOf(notification()).getContentTitle());
		Intent retry = shadowOf(notification().contentIntent).getSavedIntent();
		// The three queued entries, a.jpg twice as one object, come back as two retry tasks.
		assertEquals(2, tasksOf(retry).size());

		signIn();
		// Each task gets the album signIn just created, as its album was null in the first run.
		for (LocalPhotoWithAlbum task : tasks) task.album = album;
		run(retry);
		// Only a.jpg reaches the server; missing.jpg fails again and is the only task in the new
		// retry intent.
		assertEquals(1, photosOnServer());
		assertEquals("1 succeeded, 1 failed", shadowOf(notification()).getContentText());
		assertEquals("missing.jpg", ((LocalPhotoWithAlbum) tasksOf(shadowOf(notification().contentIntent).getSavedIntent()).get(0)).filePath);
	}

	@Test
	public void tappingTheProgressNotificationCancelsAfterThePhotoInProgress() throws Throwable {
		signIn();
		ArrayList<LocalPhotoWithAlbum> tasks = tasks("a.jpg", "b.jpg", "c.jpg");
		ServiceController<UploadService> controller = Robolectric.buildService(UploadService.class,
				new Intent().putExtra("UploadTasks", tasks)).create();
		// the first photo's thumbnail is on disk already; the others must be made under the lock
		BitmapUtils.saveAsJpeg(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
				new File(CacheManager.getPath(".thumbnails", Integer.toString(tasks.get(0).id))));
		Thread thread;
		// Holding LocalImageDAO's LOCK stops the thread when it must make a thumbnail that is not
		// on disk, which is the second photo's.
		synchronized (ReflectionHelpers.getStaticField(LocalImageDAO.class, "LOCK")) {
			// the thread waits for the second photo's thumbnail, inside that photo's upload
			controller.startCommand(0, 1);
			thread = ReflectionHelpers.getField(controller.get(), "uploadThread");
			// Blocked with loadThumbnail on top means the first photo is done and the second
			// upload has begun.
			await(() -> thread.getState() == Thread.State.BLOCKED && thread.getStackTrace()[0].getMethodName().equals("loadThumbnail"));
			// The progress notification's tap intent arrives as start id 2 while the thread is
			// still inside the second upload.
			controller.withIntent(shadowOf(notification().contentIntent).getSavedIntent()).startCommand(0, 2);
			// The cancel removes the progress notification at once.
			assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		}
		// Once the lock is released the thread finishes the second photo and ends.
		thread.join();
		// a.jpg and b.jpg are uploaded; c.jpg is dropped by the cancel.
		assertEquals(2, photosOnServer());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void eachPhotoFillsItsSliceOfTheOverallProgress() throws Throwable {
		// Built without a start command, so no upload thread runs and the test drives one upload
		// itself.
		UploadService service = Robolectric.buildService(UploadService.class).create().get();
		service.taskQueue.addAll(tasks("missing1", "missing2", "missing3"));
		// The thread is never started; uploadPhoto runs on the test thread through reflection.
		UploadThread thread = new UploadThread(service, service);
		// Two earlier successes, the current task and three queued tasks make six photos, so this
		// upload is number 3.
		ReflectionHelpers.setField(thread, "successCount", 2);
		service.currentTask = tasks("missing0").get(0);
		// the third of six photos takes 33 to 50; a failed upload still reports its end
		ReflectionHelpers.callInstanceMethod(thread, "uploadPhoto", ClassParameter.from(LocalPhotoWithAlbum.class, service.currentTask));
		// The notification's RemoteViews are applied to a throwaway layout to read the bar and the
		// title.
		View view = notification().contentView.apply(app, new FrameLayout(app));
		assertEquals(50, ((ProgressBar) view.findViewById(R.id.progress_bar)).getProgress());
		assertEquals("Uploading - 3/6", ((TextView) view.findViewById(R.id.title)).getText().toString());
		// Progress 40 inside the 33-to-50 slice shows 39: 40% of the 17-point span added to 33 is
		// 39.8, cut down.
		new UploadProgressCallback(thread, 50, 33, service.currentTask).onProgress(40);
		view = notification().contentView.apply(app, new FrameLayout(app));
		assertEquals(39, ((ProgressBar) view.findViewById(R.id.progress_bar)).getProgress());
		// the first photo's start is 0 of 100, not an indeterminate bar
		new UploadProgressCallback(thread, 16, 0, service.currentTask).onProgress(0);
		ProgressBar bar = (ProgressBar) notification().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.progress_bar);
		assertFalse(bar.isIndeterminate());
		assertEquals(100, bar.getMax());
	}
}
