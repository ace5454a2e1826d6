/*
 * Task callback that finishes the slideshow when its completion fires; Slideshow.showError hands
 * it over together with the error message.
 */
package com.elrerex.likphoto.slideshow;

import com.elrerex.tool.task.TaskCallback;

final class FinishCallback implements TaskCallback {
    private Slideshow activity;

    FinishCallback(Slideshow activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        activity.finish();
    }
}
