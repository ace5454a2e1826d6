/*
 * Keeps the swipe viewer in step with the pager. On each page change it records the new position,
 * moves the page indicator and refreshes the caption banner. It then asks the downloader to
 * precache the big images of both neighbouring pages.
 */
package com.elrerex.likphoto.swipe;

import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.log.Logger;

final class PageChangeListener implements com.elrerex.tool.widget.PageChangeListener {
    private SwipeViewerActivity activity;

    PageChangeListener(SwipeViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageChanged(int oldPosition, int newPosition) {
        Logger.debug("SwipeViewerActivity", "onPageChanged " + oldPosition + "->" + newPosition);
        // Stored first because updateBanner and getSelectedDrawable read currentPosition.
        activity.currentPosition = newPosition;
        activity.pageIndicator.setCurrentPage(newPosition);
        activity.updateBanner();

        // prefetch the neighbouring photos
        if (newPosition < activity.adapter.getCount() - 1) {
            // The bounds checks skip neighbours that do not exist: with 5 pages, position 4
            // precaches only page 3 and position 0 only page 1.
            RemotePhoto remotePhoto = (RemotePhoto) activity.adapter.getItem(newPosition + 1);
            activity.adapter.getDownloader().precache(remotePhoto.srcBig, null);
        }
        if (newPosition > 0) {
            RemotePhoto remotePhoto = (RemotePhoto) activity.adapter.getItem(newPosition - 1);
            activity.adapter.getDownloader().precache(remotePhoto.srcBig, null);
        }

    }
}
