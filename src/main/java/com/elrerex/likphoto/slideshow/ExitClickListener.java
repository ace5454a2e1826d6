/*
 * Click handler that ends the slideshow activity; Slideshow attaches it to the slide frame, so any
 * tap on the slides exits.
 */
package com.elrerex.likphoto.slideshow;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    private Slideshow activity;

    ExitClickListener(Slideshow activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.finish();
    }
}
