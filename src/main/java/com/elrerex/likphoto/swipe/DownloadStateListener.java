/*
 * Per-page download listener that switches a page's progress and error views as the image loader
 * reports start, success and failure. It logs the page position for every event.
 */
package com.elrerex.likphoto.swipe;

import android.view.View;

import com.elrerex.tool.imageloader.DownloadListener;
import com.elrerex.tool.log.Logger;

final class DownloadStateListener implements DownloadListener {
    private final int position;
    private final View progressView;
    private final View errorView;

    DownloadStateListener(PhotoPagerAdapter adapter, int position, View progressView, View errorView) {
        this.position = position;
        this.progressView = progressView;
        this.errorView = errorView;
    }

    @Override
    public final void onSuccess() {
        // Success hides both indicators, leaving only the image.
        Logger.debug(PhotoPagerAdapter.TAG, "onDownloadComplete->" + position);
        // invoked when photo downloading task is completed.
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public final void onFailure() {
        // Failure hides the spinner and leaves only the error view visible.
        Logger.debug(PhotoPagerAdapter.TAG, "onDownloadErr->" + position);
        // invoked when photo downloading task is failed.
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onStart() {
        // A newly scheduled download shows the spinner and hides any earlier error, which also
        // covers a retry.
        Logger.debug(PhotoPagerAdapter.TAG, "onDownloadStart->" + position);
        // invoked when photo downloading task is newly scheduled.
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public final void onDisplay() {
        // Only logged; visibility is left as it is.
        Logger.debug(PhotoPagerAdapter.TAG, "onBitmapDrawableIsSet->" + position);
    }
}
