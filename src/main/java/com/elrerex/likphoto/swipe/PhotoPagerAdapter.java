/*
 * Pager adapter that serves the activity's photo list and builds each page view. getView reuses a
 * given page view, resets its indicators and asks one shared FastImageDownloader to show the
 * photo's big image, passing the local file when the photo has a path. It also wires a
 * DownloadStateListener, a retry button and a tap-to-view listener. The adapter reads its list
 * through activity, which setActivity rebinds after rotation, so the same downloader and its cache
 * survive.
 */
package com.elrerex.likphoto.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.imageloader.DownloadListener;
import com.elrerex.tool.imageloader.FastImageDownloader;
import com.elrerex.tool.imageloader.ImageLoader;
import com.elrerex.tool.log.Logger;
import com.elrerex.tool.widget.PagedViewAdapter;

import java.io.File;

public class PhotoPagerAdapter extends PagedViewAdapter {
    static final String TAG = PhotoPagerAdapter.class.getSimpleName();

    SwipeViewerActivity activity = null;
    /**
     * One downloader per adapter, shared by every page and every retry, and cleared on low memory.
     */
    FastImageDownloader downloader = new FastImageDownloader();

    public PhotoPagerAdapter(SwipeViewerActivity activity) {
        this.activity = activity;
    }

    public final ImageLoader getDownloader() {
        return downloader;
    }

    public final void setActivity(SwipeViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count and the items are read from the activity on each call, so they follow whatever
        // list the bound activity holds.
        return activity.getPhotoList().size();
    }

    @Override
    public Object getItem(int position) {
        return activity.getPhotoList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View pagedView, final ViewGroup viewGroup) {
        Logger.debug(TAG, "getView " + position);
        View itemView = pagedView;
        if (itemView == null) {
            itemView = activity.getLayoutInflater().inflate(R.layout.swipe_viewer_item, viewGroup, false);
        }

        final RemotePhoto remotePhoto = (RemotePhoto) activity.getPhotoList().get(position);
        final Album album = activity.getAlbum();

        // A reused view may still show an earlier page's spinner, error or video mark, so all
        // three are hidden before loading.
        final View loadingIV = itemView.findViewById(R.id.loading);
        loadingIV.setVisibility(View.GONE);
        final View loadingErrorIV = itemView.findViewById(R.id.loading_err);
        loadingErrorIV.setVisibility(View.GONE);
        final ImageView playVideoMarkIV = (ImageView) itemView.findViewById(R.id.play_video_mark);
        playVideoMarkIV.setVisibility(View.GONE);
        final DownloadListener imageLoadedCallback = new DownloadStateListener(this, position, loadingIV, loadingErrorIV);
        final ImageView photoImageView = (ImageView) itemView.findViewById(R.id.photo);

        // Writes the album's fid onto the photo object before its local path is read.
        remotePhoto.albumFid = album.fid;
        String imageFilePath = remotePhoto.getUrl();

        // No file is passed when the photo has no local path.
        downloader.displayUrl(remotePhoto.srcBig, imageFilePath == null ? null : new File(imageFilePath), photoImageView, imageLoadedCallback);

        final Button retryButton = (Button) itemView.findViewById(R.id.retry_btn);
        // The retry button repeats this exact displayUrl call with the same view and listener.
        retryButton.setOnClickListener(new RetryClickListener(this, remotePhoto, imageFilePath, photoImageView, imageLoadedCallback));

        photoImageView.setOnClickListener(new PhotoClickListener(this));

        return itemView;
    }

}
