/*
 * Retry handler for one page. It keeps the photo, its local path, the target image view and the
 * page's download listener captured in getView. On click it asks the adapter's downloader to
 * display the big image again with those same arguments.
 */
package com.elrerex.likphoto.swipe;

import android.view.View;
import android.widget.ImageView;

import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.imageloader.DownloadListener;

import java.io.File;

final class RetryClickListener implements View.OnClickListener {
    private PhotoPagerAdapter adapter;
    private final RemotePhoto remotePhoto;
    private final String imageFilePath;
    private final ImageView photoImageView;
    private final DownloadListener imageLoadedCallback;

    RetryClickListener(PhotoPagerAdapter adapter, RemotePhoto remotePhoto, String imageFilePath, ImageView photoImageView, DownloadListener imageLoadedCallback) {
        this.adapter = adapter;
        this.remotePhoto = remotePhoto;
        this.imageFilePath = imageFilePath;
        this.photoImageView = photoImageView;
        this.imageLoadedCallback = imageLoadedCallback;
    }

    @Override
    public final void onClick(final View view) {
        // The downloader is read through the adapter at click time, so this uses whatever
        // downloader the adapter holds then.
        adapter.downloader.displayUrl(remotePhoto.srcBig, imageFilePath == null ? null : new File(imageFilePath), photoImageView, imageLoadedCallback);
    }
}
