/*
 * Shows adapter views as a horizontal strip of pages, each one view wide, and moves them by the
 * scroll offset offsetX. A drag moves offsetX within the current page's neighbours. On lift a
 * target page is chosen, either from fling velocity or from the page that shows most, and
 * smoothScrollToPage starts the Scroller and posts scrollRunnable. finishScroll then settles
 * currentPage and notifies the listener. Every offset change runs fillPages, which keeps pages
 * currentPage-1 to currentPage+1 attached and reuses detached views as convert views, and then
 * layoutPages, which places each page at page * width - offsetX.
 */
package com.elrerex.tool.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 水平分页的view: shows one page at a time from its adapter and changes the page on a horizontal
 * swipe. Only the current page and its two neighbours are attached; pages leaving that window
 * are handed back to the adapter as convert views.
 */
public class PagedView extends ViewGroup {

	int currentPage; // 当前页
	/**
	 * Equal to currentPage except while a smooth scroll runs, when it holds the page the scroll
	 * will settle on.
	 */
	int targetPage; // 滚动结束后的页
	PagedViewAdapter adapter;
	Scroller scroller;
	/**
	 * Runs scrollRunnable on the thread that built the view.
	 */
	Handler handler = new Handler();

	private int pageCount;
	/**
	 * The scroll position in px: page n lies at n * width.
	 */
	private int offsetX;
	private PageChangeListener pageChangeListener;
	private final PagedViewDataObserver dataObserver = new PagedViewDataObserver(this);
	private final Runnable scrollRunnable = new PagedViewScrollRunnable(this);
	/**
	 * Attached page views keyed by page number; fillPages keeps them to the three-page window.
	 */
	private final SparseArray<View> activePages = new SparseArray<View>();
	/**
	 * Detached views waiting for reuse; fillPages takes them oldest first.
	 */
	private final LinkedList<View> recycledPages = new LinkedList<View>();

	private int touchSlop;
	private int minimumVelocity;
	private VelocityTracker velocityTracker;
	private boolean dragging;
	/**
	 * downX and downOffset hold the touch-down point and the offset at that moment, so each drag
	 * offset is computed from the down, not from the previous move.
	 */
	private float downX;
	private int downOffset;

	public PagedView(Context context) {
		this(context, null);
	}

	public PagedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
		minimumVelocity = conf.getScaledMinimumFlingVelocity();
	}

	/**
	 * The offset at which the given page fills the view.
	 */
	static int getOffsetForPage(PagedView pagedView, int page) {
		// Before the first layout the width is 0, so every page maps to 0 until onLayout resets
		// offsetX; at width 720, page 2 gives 1440.
		return page * pagedView.getWidth();
	}

	public void setOnPageChangedListener(PageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * Starts again at page 0 with the adapter's views.
	 */
	public void setAdapter(PagedViewAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		// A different adapter discards the views already waiting for reuse; the attached pages are
		// recycled next in either case.
		if (adapter != newAdapter) {
			recycledPages.clear();
		}
		// Looping from the end keeps keyAt valid while entries are removed.
		for (int i = activePages.size() - 1; i >= 0; i--) {
			recyclePage(activePages.keyAt(i));
		}
		adapter = newAdapter;
		pageCount = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
			pageCount = adapter.getCount();
		}
		stopScroll();
		currentPage = 0;
		targetPage = 0;
		// With currentPage 0 this attaches pages 0 and 1, as far as pageCount allows.
		scrollToOffset(0);
		requestLayout();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Shows the page at once, without scrolling.
	 */
	public void setCurrentPage(int page) {
		// Out-of-range pages, including every page when pageCount is 0, are ignored.
		if (page < 0 || page >= pageCount) {
			return;
		}
		stopScroll();
		finishScroll(page);
	}

	/**
	 * The view showing the given page, or null when that page is not attached.
	 */
	public View getPageView(int page) {
		return activePages.get(page);
	}

	/**
	 * Moves the pages to the given scroll position.
	 */
	void scrollToOffset(int offset) {
		offsetX = offset;
		fillPages();
		layoutPages();
		invalidate();
	}

	/**
	 * Settles on the page and tells the listener when it changed.
	 */
	void finishScroll(int page) {
		int oldPage = currentPage;
		// currentPage changes before scrolling so that fillPages builds its window around the new
		// page.
		currentPage = page;
		targetPage = page;
		scrollToOffset(getOffsetForPage(this, page));
		// Setting the page already shown only realigns the offset and does not call the listener.
		if (oldPage != page && pageChangeListener != null) {
			pageChangeListener.onPageChanged(oldPage, page);
		}
	}

	/**
	 * Stops a running scroll where it is.
	 */
	private void stopScroll() {
		scroller.forceFinished(true);
		// Removing the posted runnable keeps a stopped scroll from being stepped again.
		handler.removeCallbacks(scrollRunnable);
	}

	private void smoothScrollToPage(int page) {
		// Clamping makes a fling past the first or last page settle on that page; for example,
		// page -1 becomes 0.
		if (page < 0) {
			page = 0;
		} else if (page > pageCount - 1) {
			page = pageCount - 1;
		}
		targetPage = page;
		int dx = getOffsetForPage(this, page) - offsetX;
		// The duration grows with distance and is capped: dx 200 px gives 300 ms, and dx 720 px
		// gives 400 ms.
		scroller.startScroll(offsetX, 0, dx, 0, Math.min(400, 100 + Math.abs(dx)));
		// Any queued post is removed first, so only one runnable is pending for the scroller.
		handler.removeCallbacks(scrollRunnable);
		handler.post(scrollRunnable);
	}

	/**
	 * Attaches the current page and its neighbours and hands the others back.
	 */
	private void fillPages() {
		// Pages outside the window, and pages past pageCount after the data shrinks, are detached;
		// walking from the end keeps the remaining keys in place.
		for (int i = activePages.size() - 1; i >= 0; i--) {
			int page = activePages.keyAt(i);
			if (page < currentPage - 1 || page > currentPage + 1 || page >= pageCount) {
				recyclePage(page);
			}
		}
		if (adapter == null) {
			return;
		}
		// The window runs from currentPage-1 to currentPage+1, clipped to 0 and pageCount-1; with
		// currentPage 0 and 5 pages it is pages 0 and 1.
		for (int page = Math.max(0, currentPage - 1); page <= currentPage + 1 && page < pageCount; page++) {
			if (activePages.get(page) == null) {
				// poll gives null when nothing is recycled, so the adapter then gets no convert
				// view.
				View convertView = recycledPages.poll();
				View pageView = adapter.getView(page, convertView, this);
				activePages.put(page, pageView);
				// The page is added without requesting a layout, because this runs on every offset
				// change; once the size is known it is measured here instead.
				addViewInLayout(pageView, -1, generateDefaultLayoutParams(), true);
				if (getWidth() > 0) {
					measurePage(pageView);
				}
			}
		}
	}

	private void recyclePage(int page) {
		View pageView = activePages.get(page);
		activePages.remove(page);
		// The view is detached without a layout request and waits in recycledPages for the next
		// fillPages that needs one.
		removeViewInLayout(pageView);
		recycledPages.add(pageView);
	}

	private void measurePage(View pageView) {
		pageView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
	}

	private void layoutPages() {
		int width = getWidth();
		for (int i = 0; i < activePages.size(); i++) {
			// At width 720 and offsetX 500, page 0 sits at -500 and page 1 at 220, so page 1 shows
			// 500 px.
			int left = activePages.keyAt(i) * width - offsetX;
			View pageView = activePages.valueAt(i);
			pageView.layout(left, 0, left + width, getHeight());
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are taken whatever their mode, and every child is then measured to
		// exactly that size.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A new size (first layout, rotation) puts the current page back in place.
		if (changed && !dragging) {
			stopScroll();
			// Any running scroll is dropped and the offset snaps to currentPage, not targetPage.
			offsetX = getOffsetForPage(this, currentPage);
		}
		layoutPages();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A gesture is intercepted only after a move passes the touch slop; until then the
		// children keep it, and once dragging is true later events go to onTouchEvent.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTracking(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragPastSlop(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Intercepted events also feed the tracker, so a fling measured in onTouchEvent includes
		// the moves seen here.
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages the view declines the whole gesture.
		if (pageCount == 0) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startTracking(ev);
		}
		// Covers events that arrive when no down has created a tracker.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			startDragPastSlop(ev);
			if (dragging) {
				// The finger can pull the neighbour pages in, not further.
				int offset = downOffset - (int) (ev.getX() - downX);
				int min = getOffsetForPage(this, Math.max(0, currentPage - 1));
				int max = getOffsetForPage(this, Math.min(pageCount - 1, currentPage + 1));
				scrollToOffset(Math.max(min, Math.min(max, offset)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				int page;
				// The velocity is in px per second; a positive value means the finger moved right,
				// which reveals the previous page.
				if (velocity > minimumVelocity) {
					page = currentPage - 1;
				} else if (velocity < -minimumVelocity) {
					page = currentPage + 1;
				} else {
					// the page that shows most
					page = (offsetX + getWidth() / 2) / Math.max(1, getWidth());
				}
				smoothScrollToPage(page);
			}
			stopTracking();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// A cancelled drag returns to the page it started from.
				smoothScrollToPage(currentPage);
			}
			stopTracking();
			break;
		}
		// Claims the whole gesture so that later moves and the up arrive here.
		return true;
	}

	private void startTracking(MotionEvent ev) {
		downX = ev.getX();
		if (!scroller.isFinished()) {
			// catching a running scroll settles it on its page first
			stopScroll();
			finishScroll(targetPage);
		}
		// This is taken after any settle, so a drag always starts from a page offset.
		downOffset = offsetX;
		// Every new touch starts undecided; dragging becomes true only past the slop.
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
		}
		velocityTracker = VelocityTracker.obtain();
	}

	private void startDragPastSlop(MotionEvent ev) {
		// Only horizontal distance counts, so vertical moves never start a drag.
		if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
	}

	private void stopTracking() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops a queued scroll step from running after detach.
		handler.removeCallbacks(scrollRunnable);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		PagedViewState state = new PagedViewState(super.onSaveInstanceState());
		state.currentPage = currentPage;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		PagedViewState savedState = (PagedViewState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// Because this goes through setCurrentPage, the page is ignored unless it is below the
		// current pageCount, and the listener hears of the change.
		setCurrentPage(savedState.currentPage);
	}
}
