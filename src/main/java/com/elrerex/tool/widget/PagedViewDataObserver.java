/*
 * DataSetObserver for a PagedView. When the data changes, it passes the view its own adapter
 * again, writes back the page that was current before, and scrolls to that page's offset.
 * Invalidation is ignored.
 */
package com.elrerex.tool.widget;

import android.database.DataSetObserver;

/**
 * {@link DataSetObserver}
 * 
 */
final class PagedViewDataObserver extends DataSetObserver {
    private PagedView pagedView;

    /**
     * @param pagedView
     *            pagedView
     */
    PagedViewDataObserver(final PagedView pagedView) {
        this.pagedView = pagedView;
    }

    @Override
    public final void onChanged() {
        // re-apply the adapter while keeping the current page
        int savedPage = this.pagedView.currentPage;
        this.pagedView.setAdapter(this.pagedView.adapter);
        this.pagedView.currentPage = savedPage;
        this.pagedView.scrollToOffset(PagedView.getOffsetForPage(this.pagedView, savedPage));
    }

    @Override
    public final void onInvalidated() {
    }
}
