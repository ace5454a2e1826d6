/*
 * Runs SwipeViewerActivity over photos that a loopback server returns as 4x4 PNGs. It checks
 * swiping, the name banner, the full-screen viewer, recreation, and retry after a failed download.
 * Paths starting with /flaky get a 404 while failing is set, so a test can make a load fail and
 * then succeed. start builds the extras the photo grid passes on. swipeLeft sends a hand-built
 * touch sequence and then lets a second of main-looper time pass so paging settles.
 */
package com.elrerex.likphoto.swipe;

import static com.elrerex.likphoto.album.AlbumsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.album.AlbumsTest;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.likphoto.viewer.PhotoViewer;
import com.elrerex.tool.widget.PagedView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwipeViewerActivityTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread clears it.
     */
    private volatile boolean failing = true;

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /flaky paths can fail, and only while failing is true; every other path gets
            // the PNG.
            boolean fail = exchange.getRequestURI().getPath().startsWith("/flaky") && failing;
            exchange.sendResponseHeaders(fail ? 404 : 200, fail ? -1 : bytes.length);
            if (!fail) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() throws InterruptedException {
        // App threads finish first, so no download is in flight when the server stops.
        AlbumsTest.awaitAppThreadsDone();
        server.stop(0);
    }

    private ActivityController<SwipeViewerActivity> start(int position, String... names) {
        ArrayList<RemotePhoto> photos = new ArrayList<RemotePhoto>();
        for (int i = 0; i < names.length; i++) {
            RemotePhoto photo = new RemotePhoto();
            photo.fid = "p" + i;
            photo.name = names[i];
            // Each url ends with the name plus the index, e.g. "/flaky0.png" or, for an empty name
            // at index 1, "/1.png".
            photo.srcBig = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + names[i] + i + ".png";
            photos.add(photo);
        }
        Album album = new Album();
        album.fid = "a1";
        // the extras PhotosActivityBase hands on through SwipeViewerActivity.show
        Intent intent = new Intent().putExtra("photoList", photos).putExtra("album", album)
                .putExtra("selectedPhotoPosition", position).putExtra("isMyPhoto", true);
        // visible() attaches the window so views have sizes, which swipeLeft needs for its
        // coordinates.
        return Robolectric.buildActivity(SwipeViewerActivity.class, intent).setup().visible();
    }

    private static ImageView photoView(SwipeViewerActivity activity, int page) {
        // Each page of the PagedView has its own R.id.photo view, so the page index picks which
        // one is returned.
        return (ImageView) ((PagedView) activity.findViewById(R.id.paged_view)).getPageView(page).findViewById(R.id.photo);
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth(), y = view.getHeight() / 2f;
        // Down at 80% of the width, moves through 60% and 40% to 20%, then up at 20%: a leftward
        // drag of 60% with events 10 ms apart.
        float[] xs = {0.8f * w, 0.6f * w, 0.4f * w, 0.2f * w, 0.2f * w};
        for (int i = 0; i < xs.length; i++) {
            // The first event is a down, the last an up, and the rest are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipeChangesPageAndBannerTapOpensViewerRotationKeepsPage() throws Exception {
        // The second photo's name is empty, which is why the banner is hidden after the swipe to
        // it.
        ActivityController<SwipeViewerActivity> controller = start(0, "first", "", "third");
        SwipeViewerActivity activity = controller.get();
        TextView banner = activity.findViewById(R.id.banner_text);
        assertEquals("first", banner.getText().toString());

        swipeLeft(activity.findViewById(R.id.paged_view));
        assertEquals(1, activity.currentPosition);
        // The indicator's current page is read by reflection.
        assertEquals(1, (int) ReflectionHelpers.getField(activity.pageIndicator, "currentPage"));
        assertEquals(View.GONE, banner.getVisibility());

        // The photo must be loaded before a tap on it opens the viewer.
        await(() -> photoView(activity, 1).getDrawable() instanceof BitmapDrawable);
        photoView(activity, 1).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        // The next line taps the dialog's content view, which must close the viewer.
        assertTrue(viewer instanceof PhotoViewer && viewer.isShowing());
        ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(viewer.isShowing());

        // recreate rebuilds the activity as a rotation would; the position, the page and the
        // hidden banner must survive.
        controller.recreate();
        SwipeViewerActivity recreated = controller.get();
        // Lets posts from the new activity run before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(1, recreated.currentPosition);
        assertEquals(1, ((PagedView) recreated.findViewById(R.id.paged_view)).getCurrentPage());
        assertEquals(View.GONE, recreated.findViewById(R.id.banner_text).getVisibility());
    }

    @Test
    public void failedDownloadShowsErrorViewAndRetryLoadsAgain() throws Exception {
        SwipeViewerActivity activity = start(0, "flaky").get();
        View page = ((PagedView) activity.findViewById(R.id.paged_view)).getPageView(0);
        // Waits for the loading-error view after the 404.
        await(() -> page.findViewById(R.id.loading_err).getVisibility() == View.VISIBLE);

        // From now on the same url answers 200, so the retry succeeds.
        failing = false;
        page.findViewById(R.id.retry_btn).performClick();
        await(() -> photoView(activity, 0).getDrawable() instanceof BitmapDrawable);
        // The error view hides once the image has loaded.
        assertEquals(View.GONE, page.findViewById(R.id.loading_err).getVisibility());
    }
}
