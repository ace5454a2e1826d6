/*
 * Feeds the upload selector's list, one row per DateSection, and reacts to scrolling. Each row's
 * thumbnails are UploadSection views drawn from a pool of free and used views, pre-filled with 20,
 * so rebinding a reused row returns its old thumbnails before taking new ones. While scrolling it
 * shows a date label for the first visible row, hides it a second after the last scroll event
 * through a posted RemoveWindowRunnable, asks the activity for the next page when the last row
 * comes into view, and rebinds visible thumbnails after a fling ends.
 */
package com.elrerex.likphoto.upload;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.tool.imageloader.ImageLoader;
import com.elrerex.tool.log.Logger;
import com.elrerex.tool.widget.RowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UploadSelectorAdapter extends BaseAdapter
        implements AbsListView.OnScrollListener {

    static final String TAG = "UploadSelectorAdaptor";

    /**
     * Owning screen; package-visible because RemoveWindowRunnable and ThumbClickListener reach
     * into it.
     */
    UploadSelectorActivity activity;

    /**
     * Created on the constructing thread's looper; used to delay hiding the date label.
     */
    private Handler handler;
    /**
     * Thumbnail views ready for reuse; obtainSection moves them to usedSections and recycleSection
     * moves them back.
     */
    private List freeSections;
    private List usedSections;
    private RemoveWindowRunnable removeWindowTask;

    /**
     * Date of the first visible row at the last scroll event; a new date shows the label, and a
     * touch scroll clears it while the label is hidden.
     */
    private String lastDateKey;

    /**
     * True while the date label is shown; RemoveWindowRunnable clears it when hiding.
     */
    boolean showingStatus;
    private ImageLoader imageLoader;
    /**
     * Set when a fling starts; the next idle or touch-scroll state rebinds the visible thumbnails
     * and clears it.
     */
    public boolean isFling;
    /**
     * Last lastVisiblePos that triggered paging, -1 at start, so one position asks for a page only
     * once.
     */
    private int lastLoadMoreAt;
    private int lastVisiblePos;

    public UploadSelectorAdapter(UploadSelectorActivity activity) {
        isFling = false;
        freeSections = new ArrayList();
        usedSections = new ArrayList();
        removeWindowTask = new RemoveWindowRunnable(this);
        lastLoadMoreAt = -1;
        this.activity = activity;
        imageLoader = new ImageLoader();
        createSections(20);
        handler = new Handler();
    }

    /**
     * Takes the first free view, or creates one when the pool is empty; either way it is tracked
     * as used. Synchronized like the other pool methods so the two lists stay consistent.
     */
    private synchronized UploadSection obtainSection() {
        UploadSection section = null;
        if (freeSections.size() > 0) {
            section = (UploadSection) freeSections.get(0);
            usedSections.add(section);
            freeSections.remove(0);
        } else {
            Logger.debug(TAG, "no free section left. create new");
            section = SectionFactory.createSection(activity);
            usedSections.add(section);
        }
        return section;
    }

    private synchronized void createSections(int count) {
        for (int i = 0; i < count; i++) {
            UploadSection section = SectionFactory.createSection(activity);
            freeSections.add(section);
        }

    }

    /**
     * Rebinds every thumbnail in the rows now on screen using the LocalPhoto in its tag and the
     * current selection; rows without a thumb_wrapper are skipped.
     */
    private void refreshVisibleThumbs(AbsListView abslistview) {
        int firstVisiblePos = abslistview.getFirstVisiblePosition();
        int visibleCnt = abslistview.getChildCount();
        Logger.debug(TAG, "load views from " + firstVisiblePos + " -> " + (firstVisiblePos + visibleCnt));
        for (int pos = 0; pos < visibleCnt; pos++) {
            View sectionView = abslistview.getChildAt(pos);
            if (sectionView != null) {
                Logger.warn(TAG, "get date section view");
                RowLayout thumbWrapperView = (RowLayout) sectionView.findViewById(R.id.thumb_wrapper);
                if (thumbWrapperView != null) {
                    Logger.warn(TAG, "get thumb wrapper view");
                    for (int k = 0; k < thumbWrapperView.getChildCount(); k++) {
                        UploadSection s = (UploadSection) thumbWrapperView.getChildAt(k);
                        LocalPhoto p = (LocalPhoto) s.getTag();
                        boolean isSelected = activity.isItemSelected(p.id);
                        s.bind(imageLoader, isSelected, this, p);
                    }
                }
            }
        }
    }

    /**
     * Returns all thumbnails of a row to the free pool and detaches them, so obtainSection can
     * attach them to another row.
     */
    private synchronized void recycleSection(RowLayout sectionView) {
        int childCnt = sectionView.getChildCount();
        for (int i = 0; i < childCnt; i++) {
            UploadSection s = (UploadSection) sectionView.getChildAt(i);
            usedSections.remove(s);
            freeSections.add(s);
        }
        sectionView.removeAllViews();
    }

    @Override
    public final int getCount() {
        return activity.getSections().size();
    }

    @Override
    public final Object getItem(int pos) {
        // Out-of-range positions give null; onScroll relies on this to skip missing rows.
        return activity.getSections() != null && activity.getSections().size() > pos
                ? activity.getSections().get(pos) : null;
    }

    @Override
    public final long getItemId(int pos) {
        return pos;
    }

    @Override
    public final View getView(int pos, View sectionView, ViewGroup parent) {

        // The row layout is inflated only when the list offers no view to reuse.
        if (sectionView == null) {
            sectionView = activity.getLayoutInflater().inflate(R.layout.uploader_selector_section, null);
        }

        final DateSection section = (DateSection) getItem(pos);
        sectionView.setTag(section);
        TextView dateTextView = (TextView) sectionView.findViewById(R.id.date_text);
        TextView weekTextView = (TextView) sectionView.findViewById(R.id.week_text);
        RowLayout thumbWrapperView = (RowLayout) sectionView.findViewById(R.id.thumb_wrapper);
        // Only rows that begin a day show the date and weekday; continuation rows hide both.
        if (section.date != null) {
            dateTextView.setVisibility(View.VISIBLE);
            weekTextView.setVisibility(View.VISIBLE);
            dateTextView.setText(AppUtils.formatDate(section.date, "MMMM d"));
            weekTextView.setText(AppUtils.formatDate(section.date, "EEEE"));
        } else {
            dateTextView.setVisibility(View.GONE);
            weekTextView.setVisibility(View.GONE);
        }
        // Must run before adding new thumbnails: a reused row still holds the previous row's
        // views, and recycling gives them back to the pool.
        recycleSection(thumbWrapperView);
        Iterator iterator = section.photos.iterator();
        // The loops end only through the return once every photo of the row has been added.
        do {
            do {
                if (!iterator.hasNext()) {
                    return sectionView;
                }
                LocalPhoto p = (LocalPhoto) iterator.next();
                int id = p.id;
                UploadSection s = obtainSection();
                boolean isSelected = activity.isItemSelected(id);
                s.bind(imageLoader, isSelected, this, p);
                // Each thumbnail gets a listener bound to its photo id that toggles its selection.
                ThumbClickListener l = new ThumbClickListener(this, id);
                s.setOnClickListener(l);
                thumbWrapperView.addView(s);
            } while (true);
        } while (true);
    }

    @Override
    public final boolean isEnabled(int i) {
        // Rows themselves never take clicks; only the thumbnails react.
        return false;
    }

    @Override
    public final void onScroll(AbsListView abslistview, int first, int count, int totalItemCount) {
        // Index just past the last visible row; first 7 with 3 visible gives 10.
        lastVisiblePos = first + count;
        Logger.warn(TAG, "first visible item pos:" + first);
        DateSection section = (DateSection) getItem(first);
        if (section != null && section.photos != null && section.photos.size() > 0) {
            LocalPhoto photo = (LocalPhoto) section.photos.get(0);
            String dateText = AppUtils.formatDate(photo.dateTaken, "yyyy-MM-dd");

            // The label fades in only when hidden and the date changed since the last event;
            // otherwise only its text updates.
            if (!showingStatus && !dateText.equals(lastDateKey)) {
                showingStatus = true;
                //and show up the status view.
                activity.showStatus();
            }

            activity.setStatusText(dateText);

            // Reposting cancels the pending hide, so the label disappears one second after the
            // last scroll event that found a row.
            handler.removeCallbacks(removeWindowTask);
            handler.postDelayed(removeWindowTask, 1000L);
            lastDateKey = dateText;
        }

        // With 10 rows and lastVisiblePos 10, paging is requested once; further events at 10 are
        // ignored until the position changes.
        if (lastLoadMoreAt != lastVisiblePos && lastVisiblePos >= getCount()) {
            Logger.debug(TAG, "last item visible, load more items.");
            lastLoadMoreAt = lastVisiblePos;
            activity.loadNextPage();
        }

    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int state) {
        Logger.warn(TAG, "onScrollStateChanged");
        // Rebind the visible thumbnails once a fling has ended.
        switch (state) {

            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                Logger.warn(TAG, "SCROLL_STATE_IDLE");
                if (isFling) {
                    isFling = false;
                    refreshVisibleThumbs(absListView);
                }
                break;
            }

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                Logger.warn(TAG, "SCROLL_STATE_TOUCH_SCROLL");

                // Forgetting the date lets a new drag show the label even when the date is
                // unchanged.
                if (!showingStatus) {
                    lastDateKey = null;
                }
                // A fling cut short by a new drag reaches this state without passing through idle,
                // so the rebind happens here too.
                if (isFling) {
                    isFling = false;
                    refreshVisibleThumbs(absListView);
                }
                break;
            }

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                Logger.warn(TAG, "SCROLL_STATE_FLING");
                isFling = true;
                break;
            }
        }
    }

}
