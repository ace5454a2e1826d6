/*
 * Runs the Slideshow activity with choreographer frames paused and a loopback HTTP server, moving
 * the main looper's clock to check timing. A slide comes from the file at the photo's local path
 * when that file exists, otherwise it is downloaded from srcBig. Slides alternate between two
 * image views, change every eight seconds, wrap back to the start and end on a tap. A photo that
 * cannot load brings up an error dialog whose button finishes the activity. nextSlide joins the
 * loader thread before moving the clock, so results are deterministic.
 */
package com.elrerex.likphoto.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.elrerex.likphoto.album.AlbumsTest;
import com.elrerex.likphoto.model.RemotePhoto;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {

    /** The loader that the last slide started runs on past the tap that ends the show. */
    @After
    public void awaitAppThreads() throws InterruptedException {
        AlbumsTest.awaitAppThreadsDone();
    }

    /**
     * A blank square PNG of the given side. The side tells the tests which source a slide came
     * from: 3 for the saved file, 6 for the server.
     */
    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A loopback server answering every path with body, or 404 when body is null. */
    private static HttpServer serve(byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A content length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Only the fields the slideshow reads are set. Every photo is in album "a1", the album whose
     * local directory the first test writes into.
     */
    private static RemotePhoto photo(String fid, String srcBig) {
        RemotePhoto photo = new RemotePhoto();
        photo.albumFid = "a1";
        photo.fid = fid;
        photo.srcBig = srcBig;
        return photo;
    }

    private static Slideshow start(int startIndex, RemotePhoto... photos) {
        // as PhotoActionModeCallback's Slideshow menu item starts it
        Intent intent = new Intent().putExtra("photos", new ArrayList<RemotePhoto>(Arrays.asList(photos)))
                .putExtra("startIndex", startIndex);
        // frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        // setup takes the activity through create, start, resume and visibility before it is
        // returned.
        return Robolectric.buildActivity(Slideshow.class, intent).setup().get();
    }

    /**
     * Lets the running loader finish, then the next slide's delay and one frame pass: until that
     * frame is drawn, the view's pending layout holds back what the loader posted.
     */
    private static void nextSlide(Slideshow slideshow, long seconds) throws InterruptedException {
        // A join with a timeout returns even if the loader still runs, so a stuck load fails an
        // assertion instead of hanging the test.
        slideshow.loaderThread.join(10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds).plus(ShadowChoreographer.getFrameDelay()));
    }

    private static int width(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void slidesComeFromSavedFileOrDownloadEightSecondsApartWrapAndTapEnds() throws Exception {
        HttpServer server = serve(png(6));
        // The server would also answer /none.png with a 6-wide image, so seeing width 3 proves the
        // saved file was used.
        RemotePhoto saved = photo("p0", url(server, "/none.png"));
        File file = new File(saved.getUrl());
        try {
            // The album's photo directory may not exist yet.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(png(3));
            }
            Slideshow slideshow = start(0, saved, photo("p1", url(server, "/p1.png")));

            // With no delay, slide 1 shows the 3-wide saved file and the loading view is gone.
            nextSlide(slideshow, 0);
            assertEquals(View.GONE, slideshow.loadingView.getVisibility());
            assertEquals(3, width(slideshow.slide1View));

            // Five seconds in, slot 0 is still active; three more (eight in all) switch to slot 1,
            // which shows the 6-wide download.
            nextSlide(slideshow, 5);
            assertEquals(0, slideshow.activeSlot);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(1, slideshow.activeSlot);
            assertEquals(6, width(slideshow.slide2View));

            // Another eight seconds wraps the show back to index 0, showing the saved file in
            // slide1View again.
            nextSlide(slideshow, 8);
            assertEquals(3, width(slideshow.slide1View));
            assertEquals(0, slideshow.photoIndex);

            slideshow.slideFrame.performClick();
            assertTrue(slideshow.isFinishing());
        } finally {
            server.stop(0);
            // the photo directory outlives the test: the swipe viewer's tests use this album too
            file.delete();
        }
    }

    @Test
    public void photoThatCannotLoadShowsErrorDialogWhichEndsIt() throws Exception {
        // Every request gets a 404, so the only photo cannot load.
        HttpServer server = serve(null);
        try {
            Slideshow slideshow = start(0, photo("missing", url(server, "/missing.png")));
            nextSlide(slideshow, 0);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(dialog);
            // The positive button ends the show once the looper has run.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(slideshow.isFinishing());
        } finally {
            server.stop(0);
        }
    }
}
