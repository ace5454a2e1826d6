package com.elrerex.likphoto.slideshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.log.Logger;

import java.net.URL;

/**
 * Background thread that loads the next bitmap from cache or network, then schedules
 * "transparencyRunnable" and the next "advanceRunnable".
 */
public final class BitmapLoader extends Thread {
    private Slideshow slideshow;
    private boolean immediate = false;

    public BitmapLoader(Slideshow slideshow) {
        // main thread
        this.slideshow = slideshow;
        this.immediate = false;
    }

    public BitmapLoader(Slideshow slideshow, boolean immediate) {
        // main thread
        this.slideshow = slideshow;
        this.immediate = immediate;
    }

    @Override
    public final void run() {
        // Stops before loading if the activity was destroyed while this thread waited to run.
        if (slideshow.destroyed) {
            Logger.debug(Slideshow.TAG, "download thread cancelled");
            return;
        }

        Bitmap bitmap = null;
        final long start = System.currentTimeMillis();
        if (immediate) {
            // Cancels the +1 in nextPhoto so the first loaded photo is photoIndex itself.
            slideshow.photoIndex = slideshow.photoIndex - 1;
        }
        //We may fail to download the bitmap if cache is clear, and network is broken
        final RemotePhoto nextPhoto = slideshow.nextPhoto();
        String cachePath = nextPhoto.getUrl();
        // A non-empty local path is tried first; a failed decode still falls through to download.
        if (!TextUtils.isEmpty(cachePath)) {
            Logger.debug(Slideshow.TAG, "photo has cache");
            bitmap = BitmapFactory.decodeFile(cachePath);
        }
        if (bitmap == null) {
            Logger.debug(Slideshow.TAG, "no cache found, download it");
            try {
                final byte[] data = AppUtils.downloadBytes(new URL(nextPhoto.srcBig));
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } catch (Throwable t) {
                Logger.error(Slideshow.TAG, "download bitmap fail", t);
            }
        }
        slideshow.setNextBitmap(bitmap);
        Logger.debug(Slideshow.TAG, "done");
        if (slideshow.destroyed) {
            Logger.debug(Slideshow.TAG, "download thread cancelled");
            return;
        }

        // time taken to load the bitmap.
        final long time = System.currentTimeMillis() - start;
        // Load time counts toward the wait. Example: a 3000 ms load gives transparencyDelay 0 and
        // advanceDelay 5000, so slides change about every 8 seconds.
        final long transparencyDelay = 1000L - time > 0L ? 1000L - time : 0L;
        final long advanceDelay = 8000L - time > 0L ? 8000L - time : 0L;
        // Schedule command to unset current slide after a 1 second transition

        slideshow.transparencyHandler.postDelayed(slideshow.transparencyRunnable, immediate ? 0L : transparencyDelay);

        // must have the Handler instantiate on the UI thread, otherwise the runnable will be executed on current background thread.
        slideshow.advanceHandler.postDelayed(slideshow.advanceRunnable, immediate ? 0L : advanceDelay);
        Logger.debug(Slideshow.TAG, "posted deplay");
    }

}
