/*
 * Drives the album creator, the album and photo fetchers and the photo client through GraphServer
 * after an authorize call made from a Robolectric activity. Each test resets the server and signs
 * in, then creates an album and reads it back by object id. The upload test writes a real PNG and
 * checks that the downloaded image matches it. The failure test checks that each failing call
 * throws FacebookRequestException with the underlying error kept as its cause.
 */
package com.elrerex.likphoto.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.dialog.FacebookHelper;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.likphoto.model.RemotePhoto;
import com.facebook.android.GraphServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The Graph/FQL clients of facebook/* against the Facebook stand-in, signed in as the login screen does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookClientTest {

    /**
     * Set in signIn and passed as the context to every client call.
     */
    private Application app;

    @Before
    public void signIn() {
        // Resetting first clears albums, photos and the offline flag left by an earlier test.
        GraphServer.reset();
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The result callback is ignored. The calls that follow need the session this sets up; the
        // last failure cases show what happens without it.
        FacebookHelper.getFacebook(app).authorize(activity, new String[] { "user_photos" }, values -> { });
    }

    private Album createAlbum(String name) throws Throwable {
        Album album = new Album();
        album.name = name;
        album.description = "by the sea";
        album.location = "Bergen";
        album.privacy = "everyone";
        // createAlbum returns the new album's object id. Fetching by that id gives the fields as
        // the server holds them, including the type and ids it assigns.
        return FacebookAlbumFetcher.getAlbumByObjectId(app, FacebookAlbumCreator.createAlbum(app, album));
    }

    @Test
    public void createdAlbumIsFetchedByIdAndAmongAllAlbums() throws Throwable {
        Album album = createAlbum("Trip");
        assertEquals("Trip", album.name);
        assertEquals("by the sea", album.description);
        assertEquals("Bergen", album.location);
        assertEquals("everyone", album.privacy);
        assertEquals("normal", album.type);
        assertEquals(0, album.photoCount);
        // The object id and the fid are distinct values, so one cannot be used in place of the
        // other.
        assertNotEquals(album.id, album.fid);

        List<String> names = new ArrayList<String>();
        for (Album a : FacebookAlbumFetcher.getAllAlbums(app)) {
            names.add(a.name + "/" + a.type);
        }
        // The three system albums come before the created one, typed profile, mobile and wall; a
        // created album is typed normal.
        assertEquals(List.of("Profile Pictures/profile", "Mobile Uploads/mobile", "Wall Photos/wall", "Trip/normal"),
                names);
    }

    @Test
    public void uploadedPhotoIsListedDownloadedAndCoversItsAlbum() throws Throwable {
        Album album = createAlbum("Trip");
        // An 8x6 solid red bitmap, so the width and a single pixel are enough to show the
        // downloaded image is the uploaded one.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "sunset.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalPhoto local = new LocalPhoto();
        local.filePath = file.getPath();
        local.title = "sunset";
        final List<Integer> progress = new ArrayList<Integer>();
        FacebookPhotoClient.uploadPhoto(app, local, album, progress::add);
        // Upload reports exactly three progress values: 0, 40 and 100.
        assertEquals(List.of(0, 40, 100), progress);

        ArrayList<RemotePhoto> photos = FacebookPhotoFetcher.getPhotosByAlbumFid(app, album.fid);
        assertEquals(1, photos.size());
        RemotePhoto photo = photos.get(0);
        assertEquals("sunset", photo.name);
        // The first photo in an album gets position 1.
        assertEquals(1, photo.position);
        byte[] bytes = AppUtils.downloadBytes(new URL(photo.src));
        Bitmap downloaded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(8, downloaded.getWidth());
        assertEquals(Color.RED, downloaded.getPixel(3, 3));

        // Fetching the photo by id gives the same small-image url as the album listing.
        assertEquals(photo.srcSmall, FacebookPhotoClient.getPhotoById(app, photo.id).srcSmall);
        Album reloaded = FacebookAlbumFetcher.getAlbumByObjectId(app, album.id);
        // Re-reading the album shows the photo count and the cover updated by the upload; the
        // cover url equals the photo's src.
        assertEquals(1, reloaded.photoCount);
        assertEquals(photo.src, reloaded.coverPhotoUrl);
        // Passes by not throwing. Comment failures are checked in the next test.
        FacebookPhotoClient.addComment(app, photo, "nice light");
    }

    @Test
    public void failuresBecomeFacebookRequestException() throws Throwable {
        Album album = createAlbum("Trip");
        RemotePhoto unknown = new RemotePhoto();
        // The id belongs to the album, not to a photo, so commenting on it gets an error reply.
        unknown.id = album.id;
        // the server's error reply, an empty result, a lost network, and no session
        assertFails(FacebookResponseException.class, () -> FacebookPhotoClient.addComment(app, unknown, "hi"));
        assertFails(IllegalStateException.class, () -> FacebookAlbumFetcher.getAlbumByObjectId(app, "1"));
        GraphServer.setOffline(true);
        assertFails(java.io.IOException.class, () -> FacebookAlbumFetcher.getAllAlbums(app));
        // Reset brings the server back online but also drops the session, so the last two calls
        // fail with the server's error reply.
        GraphServer.reset();
        assertFails(FacebookResponseException.class, () -> FacebookAlbumCreator.createAlbum(app, album));
        assertFails(FacebookResponseException.class, () -> FacebookPhotoFetcher.getPhotosByAlbumFid(app, album.fid));
    }

    /**
     * Like Runnable but allowed to throw any Throwable, so checked exceptions from the clients
     * pass straight through.
     */
    private interface Call {
        void run() throws Throwable;
    }

    /**
     * Passes only when the call throws FacebookRequestException whose cause is an instance of the
     * given class. Any other exception propagates and fails the test, and a call that throws
     * nothing reaches fail.
     */
    private static void assertFails(Class<?> cause, Call call) throws Throwable {
        try {
            call.run();
            fail("no FacebookRequestException");
        } catch (FacebookRequestException e) {
            // The cause's text becomes the failure message, so a wrong cause shows what was
            // actually thrown.
            assertTrue(e.getCause().toString(), cause.isInstance(e.getCause()));
        }
    }
}
