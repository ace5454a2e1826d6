package com.elrerex.likphoto.slideshow;

import com.elrerex.tool.log.Logger;

/**
 * Clears the slide that is now behind the active one, after its transition, so it shows nothing
 * until refilled.
 */
final class TransparencyResetter implements Runnable {
    private Slideshow slideshow;

    TransparencyResetter(Slideshow slideshow) {
        this.slideshow = slideshow;
    }

    @Override
    public final void run() {
        // Set the non-active slide
        // to transparent
        Logger.debug(Slideshow.TAG, "transparencyTimer start");
        // The check follows the advancer flip: slot 0 means slide1View was just brought to front.
        if (slideshow.activeSlot == 0) {
            // slide 1 is active, slide2View should go transparent
            slideshow.slide2View.setBackgroundResource(android.R.color.transparent);
            slideshow.slide2View.setImageResource(0);
        } else {
            // slide 2 is active, slide1View should go transparent.
            slideshow.slide1View.setBackgroundResource(android.R.color.transparent);
            slideshow.slide1View.setImageResource(0);
        }
    }
}
