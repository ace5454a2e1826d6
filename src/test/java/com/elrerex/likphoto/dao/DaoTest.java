/*
 * Checks the album and photo DAOs and the download cache under Robolectric. Albums and photos are
 * each saved twice to show that a second save updates rows instead of adding them; they are then
 * read back, filtered, ordered and deleted. A loopback HTTP server counts its requests, which
 * shows whether a cached file is served without a second download.
 */
package com.elrerex.likphoto.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.cache.CacheManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database and the download cache the albums and photos rest on. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    /**
     * Every DAO and cache call in these tests takes this context, the Robolectric application for
     * the running test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets only the two ids, the name and the type. The type is what the filter in the first test
     * matches on.
     */
    private static Album album(String id, String fid, String name, String type) {
        Album album = new Album();
        album.id = id;
        album.fid = fid;
        album.name = name;
        album.type = type;
        return album;
    }

    @Test
    public void albumsSaveUpdateFilterAndDelete() {
        ArrayList<Integer> progress = new ArrayList<Integer>();
        ArrayList<Album> albums = new ArrayList<Album>(Arrays.asList(album("1", "a1", "Trip", "normal"), album("2", "a2", "Wall", "wall")));
        // For two albums not yet stored the result is {2, 0}. Progress goes to the callback as the
        // save proceeds.
        assertArrayEquals(new int[] { 2, 0 }, AlbumDAO.saveAlbums(context, albums, progress::add));
        // The progress values are 50 after the first of two albums and 100 after the second, then
        // a final 100, so a listener sees completion twice.
        assertEquals(Arrays.asList(50, 100, 100), progress);

        // Saving the same list again after a rename must update the stored row, so the count below
        // stays 2.
        albums.get(0).name = "Trip 2";
        AlbumDAO.saveAlbums(context, albums, p -> { });
        ArrayList<Album> stored = AlbumDAO.getAlbums(context);
        assertEquals(2, stored.size());
        // The first saved album comes back first, so index 0 is the renamed one.
        assertEquals("Trip 2", stored.get(0).name);
        // The filter is a where-style condition on the type column. The returned list needs a cast
        // to Album.
        assertEquals("Wall", ((Album) AlbumDAO.getAlbumsByFilter(context, "type = 'wall'").get(0)).name);
        // an album without ids is refused
        assertEquals(false, AlbumDAO.insertOrUpdateAlbum(context, new Album()));

        // Deletion is keyed by fid: "a2" is the Wall album's fid, not its id.
        AlbumDAO.deleteAlbum(context, "a2");
        assertEquals(1, AlbumDAO.getAlbums(context).size());
    }

    @Test
    public void photosSaveByAlbumInPositionOrderAndDelete() {
        ArrayList<RemotePhoto> photos = new ArrayList<RemotePhoto>();
        // As i goes 0, 1, 2, the positions run 3, 2, 1, the reverse of insertion order, so reading
        // back in position order reverses the list.
        for (int i = 0; i < 3; i++) {
            RemotePhoto photo = new RemotePhoto();
            photo.id = "o" + i;
            photo.fid = "p" + i;
            photo.position = 3 - i;
            photos.add(photo);
        }
        // Saving twice with one name changed checks that photos are updated in place: three rows
        // remain, not six.
        PhotoDAO.savePhotos(context, "a1", photos, p -> { });
        photos.get(0).name = "renamed";
        PhotoDAO.savePhotos(context, "a1", photos, p -> { });
        ArrayList<RemotePhoto> stored = PhotoDAO.getPhotos(context, "a1");
        assertEquals(3, stored.size());
        // Ascending position puts p2 (position 1) first and p0 (position 3, the renamed one) last.
        assertEquals("p2", stored.get(0).fid);
        assertEquals("renamed", stored.get(2).name);
        // albumFid comes from the album argument of savePhotos; the loop above never set it on the
        // photos.
        assertEquals("a1", stored.get(2).albumFid);
        // Photos are scoped by album fid, so another album sees none.
        assertEquals(0, PhotoDAO.getPhotos(context, "a2").size());
        // Like deleteAlbum, deletePhoto takes the fid.
        PhotoDAO.deletePhoto(context, "p1");
        assertEquals(2, PhotoDAO.getPhotos(context, "a1").size());
    }

    @Test
    public void downloadsOnceThenReadsTheCacheFile() throws Exception {
        // The request count tells a cache hit (no new request) from a download.
        AtomicInteger hits = new AtomicInteger();
        byte[] body = "image bytes".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back from getAddress when the url
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover";
            // The first call downloads and stores the bytes under the key "cover-file". The second
            // must read that file, so hits stays 1.
            assertArrayEquals(body, HttpCacheWrapper.loadOrDownloadFile(url, "cover-file"));
            assertArrayEquals(body, HttpCacheWrapper.loadOrDownloadFile(url, "cover-file"));
            assertEquals(1, hits.get());
            assertTrue(CacheManager.isCachedFile("cover-file"));
            // the url-keyed cache as well
            assertArrayEquals(body, HttpCacheWrapper.fetchCachedUrl(new java.net.URL(url)));
            assertTrue(CacheManager.isCached(url));
            // fetchCachedUrl keys its cache by url, apart from the file key, so its first use
            // downloads again and hits reaches 2.
            assertEquals(2, hits.get());
        } finally {
            // This runs in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
