/*
 * Media scanner client that, once the connection is up, asks the activity's shared
 * MediaScannerConnection to scan each given file. It then counts completion callbacks and
 * disconnects that shared connection when the count reaches the expected number passed in. The
 * expected number is supplied separately from the file list.
 */
package com.elrerex.likphoto.photo;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.elrerex.tool.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private PhotosActivityBase activity;
    private final int expectedScanCount;
    private final ArrayList files;
    private int scannedCount;

    MediaScanClient(PhotosActivityBase activity, ArrayList files, int expectedScanCount) {
        this.activity = activity;
        this.files = files;
        this.expectedScanCount = expectedScanCount;
        this.scannedCount = 0;
    }

    @Override
    public final void onMediaScannerConnected() {
        Iterator iter = this.files.iterator();
        while (iter.hasNext()) {
            File file = (File) iter.next();
            Logger.warn(PhotosActivityBase.tag, "scan file " + file.getAbsolutePath());
            // Passing null as the MIME type lets the scanner infer it from the file extension.
            this.activity.mediaScanner.scanFile(file.getAbsolutePath(), null);
        }
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // Only an exact match triggers the disconnect, so it fires once. For example, with
        // expectedScanCount 3 it fires on the third callback. Because the counter is incremented
        // before the test, an expected count of 0 never matches.
        this.scannedCount++;

        // disconnect once every expected file has been scanned
        if (this.scannedCount == this.expectedScanCount) {
            Logger.warn(PhotosActivityBase.tag, "scanner disconnect");
            this.activity.mediaScanner.disconnect();
        }
    }
}
