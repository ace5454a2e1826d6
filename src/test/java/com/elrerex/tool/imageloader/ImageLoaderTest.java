/*
 * Robolectric tests, on a 360dp-wide xhdpi screen, of ImageLoader fetching images from a local
 * HTTP server and from its cache, of how CacheManager names cache files after URLs, and of
 * ThumbConfigurator's grid columns. shown hands a request to a loader with a fresh ImageView and
 * pumps the main looper until a bitmap is set. isOpen reads the process's open file descriptors,
 * and UploadSelectorTest uses it too to check that thumbnail files get closed.
 */
package com.elrerex.tool.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.elrerex.likphoto.AppPaths;
import com.elrerex.tool.cache.CacheManager;
import com.elrerex.tool.grid.ThumbConfig;
import com.elrerex.tool.grid.ThumbConfigurator;
import com.image.request.http.HttpEndpoint;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Showing images from the network, the cache's file names and the grid's columns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageLoaderTest {

    private static Bitmap shown(ImageLoader loader, ImageRequest request) throws InterruptedException {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The main looper is idled every 20 ms for up to ten seconds until a bitmap drawable is
        // set; past that the cast or getBitmap throws and the test fails.
        loader.display(request, view);
        long end = System.currentTimeMillis() + 10000;
        while (!(view.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Whether this process holds the file open (Linux). */
    public static boolean isOpen(File file) throws IOException {
        // Each entry of /proc/self/fd is a symbolic link to what one open descriptor refers to.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // Compared with the canonical path, as link targets are resolved paths; a
                // descriptor closed between listing and reading throws and is skipped.
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getCanonicalPath())) return true;
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    @Test
    public void showsHttpAndSquareCroppedCachedRequests() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 takes any free port on loopback; the same 30×10 PNG is served for every path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ImageLoader loader = new ImageLoader();
            Bitmap plain = shown(loader, new HttpEndpoint(base + "/plain.png"));
            assertEquals(30, plain.getWidth());
            HttpCacheRequest request = new HttpCacheRequest(base + "/cover.png", "cover-pid");
            // Cropping to a square cuts the 30×10 image to its shorter side, 10×10, and the result
            // is cached under "cover-pid".
            request.cropToSquare();
            Bitmap square = shown(loader, request);
            assertEquals(10, square.getWidth());
            assertEquals(10, square.getHeight());
            assertTrue(CacheManager.isCachedFile("cover-pid"));
            // a new loader reads the cover from its cache file, and closes the file
            assertEquals(10, shown(new ImageLoader(), request).getWidth());
            assertFalse(isOpen(new File(AppPaths.photoDirectory + "/.cache/cover-pid")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cacheFileNamesComeFromTheUrl() throws Exception {
        CacheManager.saveUrl("https://a.example/b/c.jpg?x=1", new byte[] { 1 });
        // Dropping the scheme and turning ':', '/', '.' and '?' into underscores, with '=' kept,
        // gives ___a_example_b_c_jpg_x=1.
        assertTrue(new File(AppPaths.photoDirectory + "/.cache/___a_example_b_c_jpg_x=1").exists());
        String longUrl = "http://host/" + "a".repeat(200);
        CacheManager.saveUrl(longUrl, new byte[] { 2 });
        // The 208-character name is cut to its first 60 and last 80 characters, 140 in all.
        String name = "___host_" + "a".repeat(200);
        assertTrue(new File(AppPaths.photoDirectory + "/.cache/" + name.substring(0, 60) + name.substring(name.length() - 80)).exists());
        // readUrl maps the long URL to the same cut name, so it finds the stored byte.
        assertEquals(2, CacheManager.readUrl(longUrl)[0]);
    }

    @Test
    public void gridColumnsFitTheScreenWidth() {
        // 360dp at xhdpi is 720 pixels, and 5 × 141 + 5 × 3 = 720.
        ThumbConfig config = ThumbConfigurator.createConfig(RuntimeEnvironment.getApplication(), 150, 0);
        assertEquals(5, config.columnNum);
        assertEquals(141, config.thumbLength);
        assertEquals(3, config.rowAndColumnSpace);
    }
}
