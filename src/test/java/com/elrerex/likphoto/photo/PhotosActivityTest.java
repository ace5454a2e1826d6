/*
 * Opens the photo grid activity on an album of two uploaded photos, then checks loading, errors,
 * selection, and the share, save and comment actions. BackgroundExecutor is sent through a pool
 * that counts running tasks. settle keeps draining the main looper until no task runs, the looper
 * is idle and a condition from the test holds, so assertions see the screen after background work
 * and its UI posts finish. open starts the activity from the intent PhotosActivityBase.start
 * issues, and clickAction drives the action menu through PhotoActionModeCallback directly.
 */
package com.elrerex.likphoto.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.album.AlbumsTest;
import com.elrerex.likphoto.dao.PhotoDAO;
import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.dialog.FacebookHelper;
import com.elrerex.likphoto.facebook.FacebookAlbumCreator;
import com.elrerex.likphoto.facebook.FacebookAlbumFetcher;
import com.elrerex.likphoto.facebook.FacebookPhotoClient;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.likphoto.swipe.SwipeViewerActivity;
import com.device.media.MediaStoreProvider;
import com.facebook.android.GraphServer;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The album's photo grid (PhotosAct_) against the Facebook stand-in, signed in as the login screen does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosActivityTest {
    /**
     * Static because setExecutor is static: the installed executor and this pool are used across
     * tests. A cached pool starts a new thread whenever none is free.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Tasks handed to BackgroundExecutor and not yet finished; settle waits for this to reach
     * zero.
     */
    private static final AtomicInteger running = new AtomicInteger();
    private Application app;
    /**
     * The album as fetched again after both uploads, so its count and ids come from the server.
     */
    private Album album;

    @Before
    public void signInWithTwoPhotos() throws Throwable {
        GraphServer.reset();
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        FacebookHelper.getFacebook(app).authorize(activity, new String[] { "user_photos" }, values -> { });
        Album created = new Album();
        created.name = "Trip";
        // createAlbum returns only the object id; fetching it back supplies the fid and id that
        // the uploads need.
        created = FacebookAlbumFetcher.getAlbumByObjectId(app, FacebookAlbumCreator.createAlbum(app, created));
        for (String caption : new String[] { "one", "two" }) {
            Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            LocalPhoto local = new LocalPhoto();
            local.filePath = new File(app.getCacheDir(), caption + ".png").getPath();
            try (FileOutputStream out = new FileOutputStream(local.filePath)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            local.title = caption;
            // Uploaded in order, so "one" gets position 1 and "two" position 2, the order the grid
            // lists them after any stored photos.
            FacebookPhotoClient.uploadPhoto(app, local, created, null);
        }
        album = FacebookAlbumFetcher.getAlbumByObjectId(app, created.id);
        // background work is counted, so a test can wait until the screen has settled
        BackgroundExecutor.setExecutor(task -> {
            // The count goes up before the task is queued, so settle cannot see zero between
            // submission and start.
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    @After
    public void awaitAppThreads() throws InterruptedException {
        // Waits for threads the app started, so none is still running when the next test resets
        // the server.
        AlbumsTest.awaitAppThreadsDone();
    }

    private PhotosAct_ open() {
        Activity albums = Robolectric.buildActivity(Activity.class).create().get();
        // start only issues an intent from the given activity. The intent is taken from the shadow
        // and used to build PhotosAct_, so the extras are the ones real navigation passes.
        PhotosActivityBase.start(albums, album);
        Intent intent = shadowOf(albums).getNextStartedActivity();
        PhotosAct_ activity = Robolectric.buildActivity(PhotosAct_.class, intent).setup().get();
        // The condition is always true, so this waits only for background loading and the main
        // looper.
        settle(() -> true);
        return activity;
    }

    private static void settle(BooleanSupplier done) {
        // A 15-second deadline. Each pass idles the looper, checks the deadline, then sleeps 10 ms
        // so pool threads can progress.
        long end = System.currentTimeMillis() + 15000;
        // The loop runs at least once and repeats while a counted task runs, the main looper has
        // queued work, or the condition is false. The idle check after the sleep catches work a
        // background task posted in the meantime.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle() || !done.getAsBoolean());
    }

    /**
     * Appends each photo name followed by ';', so order and count show in one string, e.g.
     * "stored;one;two;".
     */
    private static String names(List<?> photos) {
        StringBuilder names = new StringBuilder();
        for (Object photo : photos) {
            names.append(((RemotePhoto) photo).name).append(';');
        }
        return names.toString();
    }

    /**
     * Saves one photo for the album's fid before the activity opens, so the grid has a stored
     * entry ahead of the fetched ones.
     */
    private static void storeOne(String albumFid) {
        RemotePhoto stored = new RemotePhoto();
        stored.id = "7";
        stored.fid = "stored";
        stored.name = "stored";
        ArrayList<RemotePhoto> list = new ArrayList<RemotePhoto>();
        list.add(stored);
        PhotoDAO.savePhotos(RuntimeEnvironment.getApplication(), albumFid, list, progress -> { });
    }

    private void clickAction(PhotosAct_ activity, int itemId) {
        // Calls the callback directly with the item taken from the live action mode's menu,
        // instead of tapping a menu view.
        new PhotoActionModeCallback(activity, null).onActionItemClicked(activity.actionMode,
                activity.actionMode.getMenu().findItem(itemId));
        settle(() -> true);
    }

    @Test
    public void gridShowsStoredPhotosThenTheFetchedOnesWithTheirThumbnails() {
        // Stored rows are listed first, then the fetched photos in position order.
        storeOne(album.fid);
        PhotosAct_ activity = open();
        assertEquals("stored;one;two;", names(activity.getPhotos()));
        assertEquals(3, activity.gridView.getAdapter().getCount());
        // The latest dialog is the progress dialog shown while fetching; it is no longer showing
        // once loading ends.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());

        PhotoThumbnailView cell = (PhotoThumbnailView) activity.adapter.getView(1, null, activity.gridView);
        // Cells are square and exactly one grid column wide.
        int length = cell.thumbnail.getLayoutParams().width;
        assertEquals(length, cell.thumbnail.getLayoutParams().height);
        assertEquals(activity.gridView.getColumnWidth(), length);
        // The thumbnail loads in the background, so wait for a bitmap drawable. Its width of 8 is
        // the uploaded bitmap's.
        settle(() -> cell.thumbnail.getDrawable() instanceof BitmapDrawable);
        assertEquals(8, ((BitmapDrawable) cell.thumbnail.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void failedFetchShowsTheErrorDialogOnlyWhenNothingIsStored() {
        // Offline, the fetch fails; with nothing stored the activity shows an alert titled
        // R.string.error.
        GraphServer.setOffline(true);
        PhotosAct_ activity = open();
        assertEquals(0, activity.getPhotos().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // With one photo stored, the same failure leaves that photo shown and raises no error
        // alert: the latest alert is still the progress dialog.
        storeOne(album.fid);
        activity = open();
        assertEquals("stored;", names(activity.getPhotos()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void longPressStartsSelectionTapsToggleAndClosingClears() {
        PhotosAct_ activity = open();
        // A long press on cell 0 enters action mode and selects that cell.
        activity.gridView.getOnItemLongClickListener().onItemLongClick(activity.gridView, null, 0, 0);
        assertTrue(activity.inActionMode);
        PhotoThumbnailView cell = (PhotoThumbnailView) activity.adapter.getView(0, null, activity.gridView);
        // A selected cell is tinted with photos_thumb_pressed in SRC_ATOP mode.
        assertEquals(new PorterDuffColorFilter(app.getResources().getColor(R.color.photos_thumb_pressed), PorterDuff.Mode.SRC_ATOP),
                cell.thumbnail.getColorFilter());

        // In action mode, taps toggle selection: tapping 1 adds it and tapping 0 removes it,
        // leaving only "two", and no viewer starts.
        activity.gridView.performItemClick(null, 1, 1);
        activity.gridView.performItemClick(null, 0, 0);
        settle(() -> true);
        assertEquals("two;", names(activity.getSelectedPhotos()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Finishing the action mode clears inActionMode and the selection; -1 means nothing is
        // selected.
        activity.actionMode.finish();
        assertFalse(activity.inActionMode);
        assertEquals(-1, activity.getFirstSelectedIndex());
        // Outside action mode, a tap opens the swipe viewer at the tapped position.
        activity.gridView.performItemClick(null, 1, 1);
        settle(() -> true);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwipeViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("selectedPhotoPosition", -1));
    }

    @Test
    public void shareSendsTheSelectedPhotoWithOneSelectedElseAsksForOne() {
        PhotosAct_ activity = open();
        activity.gridView.getOnItemLongClickListener().onItemLongClick(activity.gridView, null, 0, 0);
        // Two photos are now selected: 0 from the long press and 1 from this tap.
        activity.gridView.performItemClick(null, 1, 1);
        settle(() -> true);
        // Share with two selected shows an alert asking for one item and starts nothing.
        clickAction(activity, R.id.menuShare);
        assertEquals(app.getString(R.string.please_select_one_item), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Deselecting 0 leaves exactly photo "two".
        activity.gridView.performItemClick(null, 0, 0);
        settle(() -> true);
        clickAction(activity, R.id.menuShare);
        // The started intent carries the send intent in EXTRA_INTENT. Its subject is the image url
        // and its text the photo link.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The activity's list, where index 1 is "two".
        RemotePhoto two = (RemotePhoto) activity.photos.get(1);
        assertEquals(two.src, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(two.link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The device's media store, telling which files it was asked to scan. */
    public static class ScanRecorder extends MediaStoreProvider {
        /**
         * Static so the test can read what the provider instance recorded; the save test clears it
         * before use.
         */
        static final List<String> scanned = new ArrayList<String>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the argument of every call, which for a scan is the file path, then lets the
            // real provider handle the call.
            scanned.add(arg);
            return super.call(method, arg, extras);
        }
    }

    @Test
    public void saveDownloadsTheSelectedPhotoAndHasItScanned() throws Throwable {
        // Registered under the "media" authority, so scan requests from the activity reach the
        // recorder.
        Robolectric.setupContentProvider(ScanRecorder.class, "media");
        ScanRecorder.scanned.clear();
        PhotosAct_ activity = open();
        RemotePhoto photo = (RemotePhoto) activity.getPhotos().get(1);
        // The long press on photo 1 selects only that photo for menuSave.
        activity.gridView.getOnItemLongClickListener().onItemLongClick(activity.gridView, null, 1, 1);
        clickAction(activity, R.id.menuSave);

        // getUrl gives the local path the save writes to.
        File saved = new File(photo.getUrl());
        // The saved bytes must equal the big-size image from the server.
        assertArrayEquals(AppUtils.downloadBytes(new URL(photo.srcBig)), Files.readAllBytes(saved.toPath()));
        // Scanning happens after the save completes, so wait until a path is recorded. It must be
        // the saved file's canonical path and nothing else.
        settle(() -> ScanRecorder.scanned.size() > 0);
        assertEquals(List.of(saved.getCanonicalPath()), ScanRecorder.scanned);
    }

    @Test
    public void commentIsRequiredThenPostedToThePhoto() {
        PhotosAct_ activity = open();
        activity.gridView.getOnItemLongClickListener().onItemLongClick(activity.gridView, null, 0, 0);
        clickAction(activity, R.id.menuAddComment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.add_comment), shadowOf(dialog).getTitle());

        // With empty text, the positive button shows a second alert with the message "comment is
        // empty." and leaves the comment dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("comment is empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(dialog.isShowing());

        ((EditText) shadowOf(dialog).getView()).setText("nice light");
        // With text entered, the button closes the dialog and posts the comment in the background;
        // success shows op_succeed as a toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        settle(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.op_succeed), ShadowToast.getTextOfLatestToast());
    }
}
