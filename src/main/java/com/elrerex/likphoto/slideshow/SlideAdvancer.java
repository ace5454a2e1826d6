/*
 * Runs on the UI thread through advanceHandler to show the bitmap prepared for the inactive slot.
 * It hides the loading view, puts that bitmap on the inactive ImageView with a random animation,
 * brings that view to the front and flips activeSlot. It then advances photoIndex and starts a new
 * BitmapLoader, which fills the slot just vacated and posts this runnable again. The slideshow
 * loops this way until a load fails or the activity is destroyed.
 */
package com.elrerex.likphoto.slideshow;

import android.view.View;

import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.tool.log.Logger;

final class SlideAdvancer implements Runnable {
    private Slideshow slideshow;

    SlideAdvancer(Slideshow slideshow) {
        this.slideshow = slideshow;
    }

    @Override
    public final void run() {
        Logger.debug(Slideshow.TAG, "timer start");
        slideshow.loadingView.setVisibility(View.GONE);
        // Show the prepared bitmap on the inactive slide, animate it
        // and bring it to the front
        if (slideshow.activeSlot == 0) {
            if (slideshow.slide2Bitmap == null) {
                // A null bitmap means the loader could not get this photo; the error message ends
                // the activity and no new loader is started, so the cycle stops here.
                slideshow.showError();
                return;
            }
            slideshow.slide2View.setImageBitmap(null);
            slideshow.slide2View.setImageBitmap(slideshow.slide2Bitmap);
            slideshow.slide2View.startAnimation(AppUtils.createRandomAnimation());
            slideshow.slideFrame.bringChildToFront(slideshow.slide2View);
            slideshow.activeSlot = 1;
        } else {
            if (slideshow.slide1Bitmap == null) {
                slideshow.showError();
                return;
            }
            slideshow.slide1View.setImageBitmap(null);
            slideshow.slide1View.setImageBitmap(slideshow.slide1Bitmap);
            slideshow.slide1View.startAnimation(AppUtils.createRandomAnimation());
            slideshow.slideFrame.bringChildToFront(slideshow.slide1View);
            slideshow.activeSlot = 0;
        }
        // advance pageindex
        slideshow.advanceIndex();
        // Started only after activeSlot has flipped, so setNextBitmap writes into the slot that is
        // now hidden.
        slideshow.loaderThread = new BitmapLoader(slideshow);
        slideshow.loaderThread.start();
    }
}
