/*
 * Drives the albums screens through Robolectric against GraphServer, which is reset before each
 * test. The tests cover sign-in and logout, album sync into AlbumDAO, the grid and its type
 * filter, album creation, failures, menus and the start-up dialogs. Background work is waited for
 * with await, which polls a condition while running the main looper's tasks, and every test ends
 * by waiting until no other thread runs app code. Helpers sign in through the login screen, start
 * a synced albums screen and create albums on the server, optionally with a photo.
 */
package com.elrerex.likphoto.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.elrerex.likphoto.LoginLauncher;
import com.elrerex.likphoto.R;
import com.elrerex.likphoto.dao.AlbumDAO;
import com.elrerex.likphoto.dialog.FacebookHelper;
import com.elrerex.likphoto.dialog.RateMeDialog;
import com.elrerex.likphoto.facebook.FacebookAlbumCreator;
import com.elrerex.likphoto.facebook.FacebookAlbumFetcher;
import com.elrerex.likphoto.facebook.FacebookPhotoClient;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.likphoto.photo.PhotosAct_;
import com.elrerex.likphoto.upload.UploaderAct_;
import com.facebook.android.GraphServer;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The albums and account jobs, run from the launcher activity against the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // After the reset, a sync stores three albums, as refreshSyncsAgainOneAtATime shows before
        // its new album arrives.
        GraphServer.reset();
        // The static flag outlives activities, so a value left by one test could finish the next
        // test's albums screen.
        AlbumsActivity.shouldFinish = false;
        // not the first start of this version, not a counted login: no changelog or rate dialog
        settings().lastVersionCode().put(Integer.MAX_VALUE);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 15000);
    }

    private static void await(BooleanSupplier condition, long limitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + limitMs;
        // Each round fails once the limit has passed; otherwise it runs queued main-looper tasks
        // and sleeps 20 ms so that background threads can finish and post their results.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle runs tasks posted just before the condition became true.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until no other thread runs the app's code, running what they post meanwhile, so that
     * none runs on into the next test. The albums screen's fake sync progress may take its 20 s.
     */
    public static void awaitAppThreadsDone() throws InterruptedException {
        // A thread counts as busy while any frame of its stack is in a class under com.elrerex.;
        // the test thread itself is skipped, and the limit is 30 s.
        await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.elrerex."))), 30000);
    }

    @After
    public void awaitAppThreads() throws InterruptedException {
        // Runs after every test so that background work cannot write into the next test's reset
        // state.
        awaitAppThreadsDone();
    }

    private com.elrerex.likphoto.ActivityHelper settings() {
        // Returns a fresh helper on each call, reading and writing the stored settings through the
        // application context.
        return new com.elrerex.likphoto.ActivityHelper(context);
    }

    /** Signs in on the login screen, as a user does; returns the intent it starts. */
    static Intent signIn() {
        // setup takes the login screen through create, start and resume before the button is
        // clicked.
        LoginLauncher login = Robolectric.buildActivity(LoginLauncher.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    private AlbumsAct_ startSynced() throws InterruptedException {
        signIn();
        AlbumsAct_ activity = Robolectric.buildActivity(AlbumsAct_.class).setup().get();
        // Ready once a sync has succeeded and neither the sync nor the album load is running.
        await(() -> settings().albumSyncedSucceedYet().get() && !activity.isSyncing && !activity.isLoadingAlbums);
        return activity;
    }

    private Album createOnServer(String name, boolean withPhoto) throws Throwable {
        Album album = new Album();
        album.name = name;
        album.privacy = "everyone";
        // The album is read back by the object id that createAlbum returns, so the caller gets the
        // album as the server holds it.
        Album created = FacebookAlbumFetcher.getAlbumByObjectId(context, FacebookAlbumCreator.createAlbum(context, album));
        if (withPhoto) {
            File file = new File(context.getCacheDir(), "wide.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The JPEG is 40 by 20, wider than tall, so the square cover checked in
                // syncSavesAlbumsAndTheGridShowsThem does not come from the source shape.
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            LocalPhoto photo = new LocalPhoto();
            photo.filePath = file.getAbsolutePath();
            photo.title = "wide";
            FacebookPhotoClient.uploadPhoto(context, photo, created, null);
        }
        return created;
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void signInOpensAlbumsAndLogoutEndsTheSession() {
        AlbumsAct_ albums = Robolectric.buildActivity(AlbumsAct_.class).setup().get();
        // Without a session, the albums screen first starts the login screen.
        assertEquals(LoginLauncher.class.getName(), shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
        Intent opened = signIn();
        assertEquals(AlbumsAct_.class.getName(), opened.getComponent().getClassName());
        // Sign-in stores an access token in the session preferences; logout removes it, as checked
        // below.
        assertNotNull(context.getSharedPreferences("facebook-session", 0).getString("access_token", null));
        assertTrue(FacebookHelper.isLoggedIn(context));

        shadowOf(albums).clickMenuItem(R.id.menuLogout);
        assertEquals(LoginLauncher.class.getName(), shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
        assertFalse(FacebookHelper.isLoggedIn(context));
        assertNull(context.getSharedPreferences("facebook-session", 0).getString("access_token", null));
        // back on the albums screen, still signed out: login again
        ActivityController<AlbumsAct_> again = Robolectric.buildActivity(AlbumsAct_.class).setup();
        assertEquals(LoginLauncher.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredSessionCountsAsSignedOut() {
        signIn();
        // An expiry one second in the past counts as signed out even with the token stored.
        FacebookHelper.getFacebook(context).setAccessExpires(System.currentTimeMillis() - 1000);
        assertFalse(FacebookHelper.isLoggedIn(context));
    }

    @Test
    public void leavingLoginWithoutSigningInClosesTheApp() {
        ActivityController<AlbumsAct_> albums = Robolectric.buildActivity(AlbumsAct_.class).setup();
        LoginLauncher login = Robolectric.buildActivity(LoginLauncher.class).setup().get();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // Pausing and resuming makes the albums screen see the flag left by leaving login, finish,
        // and clear the flag.
        albums.pause().resume();
        assertTrue(albums.get().isFinishing());
        assertFalse(AlbumsActivity.shouldFinish);
    }

    @Test
    public void syncSavesAlbumsAndTheGridShowsThem() throws Throwable {
        signIn();
        createOnServer("Trip", true);
        Album gone = new Album();
        gone.id = "1";
        gone.fid = "no-longer-on-server";
        gone.type = "normal";
        // The same local album is inserted twice; it is not on the server, so the sync has to
        // remove it.
        AlbumDAO.insertOrUpdateAlbum(context, gone);
        AlbumDAO.insertOrUpdateAlbum(context, gone);

        AlbumsAct_ activity = startSynced();
        ArrayList<Album> stored = AlbumDAO.getAlbums(context);
        // The store holds the three initial albums plus Trip, and no row is left from the
        // local-only album.
        assertEquals(4, stored.size());
        for (Album album : stored) {
            assertFalse(gone.fid.equals(album.fid));
        }
        // Of the four stored albums, the grid's starting filter shows only Trip.
        assertEquals(1, activity.getAlbums().size());
        AlbumItemView item = (AlbumItemView) activity.adapter.getView(0, null, activity.gridView);
        assertEquals("Trip", item.title.getText().toString());
        // The count of 1 comes from the uploaded photo, and the everyone privacy gives the unlock
        // icon.
        assertEquals("1", item.photoCount.getText().toString());
        assertEquals(R.drawable.ic_unlock, shadowOf(item.privacyIcon.getDrawable()).getCreatedFromResId());
        // Covers load in the background, so the test waits until the drawable is a bitmap.
        await(() -> item.coverImage.getDrawable() instanceof BitmapDrawable);
        Bitmap cover = ((BitmapDrawable) item.coverImage.getDrawable()).getBitmap();
        // The 40 by 20 upload comes back as a cover with equal sides.
        assertEquals(cover.getWidth(), cover.getHeight());
        // percentage shown while loading with no albums yet
        activity.albums = null;
        AlbumsAct_.callSuperUpdateProgress(activity, 42);
        assertEquals("(42%) " + context.getString(R.string.loading), activity.loadingText.getText().toString());
    }

    @Test
    public void typeFilterShowsWallOrOthersAndIsRemembered() throws Throwable {
        AlbumsAct_ activity = startSynced();
        // Navigation item 1 filters to wall albums, and the reset server has one of them, Wall
        // Photos.
        activity.onNavigationItemSelected(1, 1);
        await(() -> !activity.isLoadingAlbums && activity.getAlbums().size() == 1);
        AlbumItemView wall = (AlbumItemView) activity.adapter.getView(0, null, activity.gridView);
        assertEquals("Wall Photos", wall.title.getText().toString());
        assertEquals(R.drawable.ic_wall, shadowOf(wall.typeIcon.getDrawable()).getCreatedFromResId());
        // Item 2 shows the remaining two initial albums.
        activity.onNavigationItemSelected(2, 2);
        await(() -> !activity.isLoadingAlbums && activity.getAlbums().size() == 2);
        // The choice is stored, so a new albums screen starts on the same navigation index.
        assertEquals(2, settings().navSelection().get());
        AlbumsAct_ next = Robolectric.buildActivity(AlbumsAct_.class).setup().get();
        assertEquals(2, next.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void refreshSyncsAgainOneAtATime() throws Throwable {
        AlbumsAct_ activity = startSynced();
        createOnServer("New", false);
        // holding the stand-in server's lock keeps the refresh's sync running until the block ends
        synchronized (GraphServer.class) {
            shadowOf(activity).clickMenuItem(R.id.menuRefresh);
            await(() -> activity.isSyncing);
            // A second sync request during the blocked one leaves the flag set, and the store
            // still has the first sync's three albums.
            AlbumsAct_.callSuperSyncAlbumsFromInternet(activity);
            assertTrue(activity.isSyncing);
            assertEquals(3, AlbumDAO.getAlbums(context).size());
        }
        // Once the lock is released, the refresh finishes with New added, and the starting filter
        // shows it alone.
        await(() -> !activity.isSyncing && !activity.isLoadingAlbums && activity.getAlbums().size() == 1);
        assertEquals(4, AlbumDAO.getAlbums(context).size());
        // the refresh item is hidden while a sync runs
        com.actionbarsherlock.view.Menu menu = org.robolectric.util.ReflectionHelpers.getField(activity, "menu");
        assertTrue(menu.findItem(R.id.menuRefresh).isVisible());
        // Setting the flag by hand and updating the menu checks the hidden state without a running
        // sync.
        activity.isSyncing = true;
        AlbumsAct_.callSuperUpdateMenuRefresh(activity);
        assertFalse(menu.findItem(R.id.menuRefresh).isVisible());
    }

    @Test
    public void failedSyncWithNothingStoredShowsErrorThatClosesTheScreen() throws Throwable {
        signIn();
        // Offline, the first sync fails with nothing stored, so the screen shows an error dialog.
        GraphServer.setOffline(true);
        AlbumsAct_ activity = Robolectric.buildActivity(AlbumsAct_.class).setup().get();
        await(() -> latestDialog() != null && latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSyncKeepsStoredAlbumsShown() throws Throwable {
        signIn();
        createOnServer("Kept", false);
        AlbumsAct_ activity = startSynced();
        // Clearing the success flag leaves the stored Kept album as the only difference from the
        // empty case above.
        settings().albumSyncedSucceedYet().put(false);
        GraphServer.setOffline(true);
        activity.syncAlbumsFromInternet();
        await(() -> !activity.isSyncing && !activity.isLoadingAlbums);
        // No error dialog appears, and the stored albums stay on screen.
        assertNull(latestDialog());
        assertEquals("Kept", activity.getAlbums().get(0).name);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void createAlbumPostsStoresAndFlagsReload() throws Throwable {
        AlbumsAct_ albums = startSynced();
        shadowOf(albums).clickMenuItem(R.id.menuCreateAlbum);
        Intent intent = shadowOf(albums).getNextStartedActivity();
        AlbumsCreateAct_ form = Robolectric.buildActivity(AlbumsCreateAct_.class, intent).setup().get();

        // Creating with an empty name shows a dialog instead of posting.
        form.findViewById(R.id.v_create_btn).performClick();
        assertEquals("Name field is empty", shadowOf((AlertDialog) latestDialog()).getMessage().toString());

        form.nameField.setText("Party");
        form.descriptionField.setText("with friends");
        ((TextView) form.findViewById(R.id.v_location)).setText("Paris");
        // Spinner item 0 is stored as friends privacy, as checked below.
        form.privacySpinner.setSelection(0);
        form.findViewById(R.id.v_create_btn).performClick();
        await(form::isFinishing);
        assertEquals(context.getString(R.string.op_succeed), ShadowToast.getTextOfLatestToast());
        // Creating flags the album list for reload from the database, and the albums screen picks
        // this up on its next resume.
        assertTrue(settings().albumsNeedReloadDB().get());
        Album stored = (Album) AlbumDAO.getAlbumsByFilter(context, "type = 'normal'").get(0);
        assertEquals("Paris", stored.location);
        assertEquals("friends", stored.privacy);

        // Resuming reloads the list and shows Party as the only normal album.
        albums.onResume();
        await(() -> !albums.isLoadingAlbums && albums.getAlbums().size() == 1);
        assertEquals("Party", albums.getAlbums().get(0).name);
    }

    @Test
    public void createAlbumFailureKeepsTheFormAndCancelCloses() throws Throwable {
        signIn();
        AlbumsCreateAct_ form = Robolectric.buildActivity(AlbumsCreateAct_.class).setup().get();
        form.nameField.setText("Party");
        GraphServer.setOffline(true);
        form.findViewById(R.id.v_create_btn).performClick();
        // The failure is reported by a toast that starts with the failed text, and the form stays
        // open.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.op_failed)));
        assertFalse(form.isFinishing());
        form.findViewById(R.id.v_cancel_btn).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void uploadNeedsSyncedAlbums() throws Throwable {
        signIn();
        GraphServer.setOffline(true);
        AlbumsAct_ activity = Robolectric.buildActivity(AlbumsAct_.class).setup().get();
        // Waits for the failed first sync, so no sync has succeeded when upload is chosen.
        await(() -> !activity.isSyncing);
        shadowOf(activity).clickMenuItem(R.id.menuUpload);
        assertEquals(context.getString(R.string.wait_for_sync_complete),
                shadowOf((AlertDialog) latestDialog()).getMessage().toString());

        GraphServer.setOffline(false);
        createOnServer("Trip", false);
        // The flag is cleared so that startSynced waits for this new sync to succeed.
        settings().albumSyncedSucceedYet().put(false);
        AlbumsAct_ synced = startSynced();
        shadowOf(synced).clickMenuItem(R.id.menuUpload);
        assertEquals(UploaderAct_.class.getName(), shadowOf(synced).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingACoverOpensThatAlbum() throws Throwable {
        signIn();
        createOnServer("Trip", false);
        AlbumsAct_ activity = startSynced();
        // Clicks grid position 0 with no view, which opens the photos screen.
        activity.gridView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotosAct_.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void feedbackOffersAnEmailChooser() throws Throwable {
        AlbumsAct_ activity = startSynced();
        shadowOf(activity).clickMenuItem(R.id.menuFeedback);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the mail in EXTRA_INTENT; only its first recipient is checked, along
        // with the app name in the subject.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(context.getString(R.string.pf_app_name)));
    }

    @Test
    public void changelogShowsOncePerVersion() {
        // Version code 0 makes the next start look like the first start of a new version.
        settings().lastVersionCode().put(0);
        AlbumsAct_ first = Robolectric.buildActivity(AlbumsAct_.class).setup().get();
        Dialog changelog = latestDialog();
        assertTrue(changelog.isShowing());
        assertTrue(shadowOf((AlertDialog) changelog).getTitle().toString().startsWith("Version "));
        changelog.dismiss();
        first.finish();
        Robolectric.buildActivity(AlbumsAct_.class).setup();
        // The latest dialog is still the dismissed changelog, so its not showing means the second
        // start opened no new dialog.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void ratePromptFromTheFifthCountedStartUntilRated() {
        // With four counted starts and the last one an hour ago, this start counts as the fifth
        // and shows the rate dialog.
        settings().loginTimes().put(4);
        settings().lastLoginTime().put(System.currentTimeMillis() - 60 * 60 * 1000);
        Robolectric.buildActivity(AlbumsAct_.class).setup();
        RateMeDialog rate = (RateMeDialog) latestDialog();
        // Remind closes the dialog without marking the app rated, so the next counted start asks
        // again.
        rate.findViewById(R.id.rate_button_remind).performClick();
        assertFalse(rate.isShowing());
        assertFalse(settings().rated().get());

        settings().lastLoginTime().put(System.currentTimeMillis() - 60 * 60 * 1000);
        AlbumsAct_ again = Robolectric.buildActivity(AlbumsAct_.class).setup().get();
        rate = (RateMeDialog) latestDialog();
        rate.findViewById(R.id.rate_button_rate).performClick();
        assertTrue(settings().rated().get());
        // Rating starts a view intent from the application rather than from the activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        settings().lastLoginTime().put(System.currentTimeMillis() - 60 * 60 * 1000);
        // Clearing the recorded dialogs lets a null latest dialog prove that no prompt appears
        // after rating.
        ShadowDialog.reset();
        Robolectric.buildActivity(AlbumsAct_.class).setup();
        assertNull(latestDialog());
        // starts more than a day apart reset the count
        settings().lastLoginTime().put(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000);
        Robolectric.buildActivity(AlbumsAct_.class).setup();
        assertEquals(1, settings().loginTimes().get());
    }

    @Test
    public void adIsAddedToTheWrapper() {
        AlbumsAct_ activity = Robolectric.buildActivity(AlbumsAct_.class).setup().get();
        android.widget.LinearLayout wrapper = (android.widget.LinearLayout) activity.findViewById(R.id.adview_wrapper);
        assertTrue(wrapper.getChildAt(0) instanceof AdView);
    }
}
