package com.elrerex.tool.widget;

import android.widget.Scroller;

/**
 * {@link Runnable}
 * 
 */
final class PagedViewScrollRunnable implements Runnable {
    private PagedView pagedView;

    /**
     * @param pagedView
     *            {@link PagedView}
     */
    PagedViewScrollRunnable(final PagedView pagedView) {
        // 1. assign
        this.pagedView = pagedView;
    }

    /**
     * {@link Runnable#run()}
     */
    @Override
    public final void run() {
        // 1. scroller
        // 2. if scrollling
        Scroller scroller = this.pagedView.scroller;
        // Each run advances the scroller by one step and reposts itself. Once the scroller reports
        // finished, the scroll settles on targetPage.
        if (!scroller.isFinished()) {
            // 2.1 get current x
            // 2.2 scroll to x
            // 2.3 callback later
            scroller.computeScrollOffset();
            this.pagedView.scrollToOffset(scroller.getCurrX());
            // 16 ms is about one frame at 60 frames per second.
            this.pagedView.handler.postDelayed(this, 16L);
            return;
        }

        // 3. scroll finished
        this.pagedView.finishScroll(this.pagedView.targetPage);
    }
}
