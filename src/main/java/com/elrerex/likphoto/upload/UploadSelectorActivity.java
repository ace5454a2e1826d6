/*
 * Shows the device's local photos as rows grouped by day, pages more in as the list nears its end,
 * and lets the user pick photos to upload. loadLocalImages queries a range of images, drops
 * unusable files, and either rebuilds the rows or appends to them; refreshView then shows the
 * loading, empty or list view. Selected ids live in selectedIds; the first selection starts an
 * action mode whose callback clears them when it ends, and its upload item hands getSelectedPhotos
 * to the upload dialog. UploadSelectorAdapter reads rows through getSections and calls back into
 * loadNextPage and the status label methods while scrolling.
 */
package com.elrerex.likphoto.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.elrerex.likphoto.R;
import com.elrerex.likphoto.dao.LocalImageDAO;
import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.tool.grid.DisplayUtil;
import com.elrerex.tool.grid.ThumbConfigurator;
import com.elrerex.tool.log.Logger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UploadSelectorActivity extends SherlockActivity {

    static final String TAG = UploadSelectorActivity.class.getSimpleName();

    /**
     * Rows shown by the adapter, each a DateSection; null until the first successful load, which
     * getSections covers.
     */
    ArrayList sections;

    ListView listView;

    FrameLayout containerLayout;

    View emptyView, loadingView;

    TextView statusText;

    UploadSelectorAdapter adapter;

    /**
     * Every photo loaded so far, flat and in query order; getSelectedPhotos maps selected ids back
     * to photos through it.
     */
    ArrayList<LocalPhoto> loadedPhotos;

    /**
     * Maximum photos per row; set by initViews and used to split one day into several rows.
     */
    int columnNum;

    boolean appending;

    /**
     * While true, loadNextPage does nothing; refreshView uses it to pick the loading view when no
     * rows exist.
     */
    boolean loading;

    /**
     * Inclusive end index of the last successful query, 0 before any, so loadNextPage only pages
     * after a first load.
     */
    int lastLoadedIndex;

    boolean hasMore;

    float thumbLength;

    private ActionMode actionMode;
    public boolean inActionMode;
    /**
     * Ids of selected photos in the order picked; shared with SelectionActionCallback, which
     * clears it when the action mode ends.
     */
    ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    private Animation fadeInAnim;
    private Animation fadeOutAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploader_selector);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.uploader));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The first load covers indexes 0 to 59, sixty photos, unless a previous end index is
        // already known.
        loadLocalImages(0, lastLoadedIndex == 0 ? 59 : lastLoadedIndex);
        AppUtils.loadAds(this);

    }

    public static void launch(Activity activity) {
        // Opens the UploaderAct_ activity class rather than this one.
        Intent intent = new Intent(activity, UploaderAct_.class);
        activity.startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen.
            case android.R.id.home:
                handled = true;
                this.finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    final void initViews() {
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        // Column count comes from ThumbConfigurator using the thumb length scaled for this display
        // plus 2 and the screen size, with 4 as the first argument.
        columnNum = ThumbConfigurator.computeColumnCount(
                4,
                DisplayUtil.scaleLength(this, thumbLength) + 2,
                DisplayUtil.getScreenSize(this));

        Logger.debug(TAG, "mColumnNum: " + columnNum + ", local_photo_thumb_length:" + thumbLength);

        // The same adapter serves rows and listens to scrolling, which drives paging and the
        // floating date label.
        adapter = new UploadSelectorAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
    }

    public void loadLocalImages(int start, int end) {

        Logger.debug(TAG, "load local images start start:" + start + ", end:" + end);
        // A start above 0 means a next page, so results are appended to the existing rows instead
        // of replacing them.
        boolean appending = start != 0;
        try {
            ArrayList<LocalPhoto> loadedPhotos = LocalImageDAO.queryLocalImages(this, start, end);
            Logger.debug(TAG, "loaded " + loadedPhotos.size() + " from db");

            //local exhausted.
            if (loadedPhotos == null || loadedPhotos.size() < (end - start + 1)) {
                // Fewer rows than requested means the query reached the end; for a request of 60
                // to 119 that is fewer than 60 photos.
                hasMore = false;
            }

            // Filtering comes after the end check, so dropped files do not make a full page look
            // like the last one.
            loadedPhotos = filterValidPhotos(loadedPhotos);
            Logger.debug(TAG, "after filter, remain img# " + loadedPhotos.size());
            onLoadLocalImagesSucceed(loadedPhotos, appending, start, end, hasMore);
        } catch (Throwable ex) {
            // A failure from the query, the filter or the success handler is reported through a
            // toast with the exception's message.
            Logger.error(TAG, ex);
            String message = ex.getLocalizedMessage();
            onLoadLocalImagesFailed(appending, message);
        }
    }

    public void onLoadLocalImagesSucceed(ArrayList<LocalPhoto> photos, boolean appending, int start,
                                         int end, boolean hasMore) {
        Logger.debug(TAG, "onLoadLocalImagesForAppendSucceed with " + photos.size());
        this.appending = appending;
        loading = false;
        this.hasMore = hasMore;
        // A fresh load rebuilds the rows and replaces loadedPhotos; an appended page extends both,
        // so the two stay in step.
        if (!appending) {
            Logger.debug(TAG, "refresh load");
            groupIntoSections(photos);
            loadedPhotos = photos;
        } else {
            Logger.debug(TAG, "append load");
            appendSections(photos);
            loadedPhotos.addAll(photos);
        }

        // Kept as the base for the next page: after 0 to 59 the next request is 60 to 119.
        lastLoadedIndex = end;
        refreshView();
    }

    public void onLoadLocalImagesFailed(boolean appending, String error) {
        // Failure leaves existing rows and lastLoadedIndex unchanged, so a later loadNextPage asks
        // for the same range again.
        AppUtils.showToast(this, error);
        this.appending = appending;
        loading = false;
        refreshView();
    }

    /**
     * Removes, in place, entries that are null, have no path, point at a missing file, or point at
     * a file under 51200 bytes, and returns the same list. Removals are collected first because
     * removing during the for-each loop would throw.
     */
    private static ArrayList<LocalPhoto> filterValidPhotos(ArrayList<LocalPhoto> photos) {
        List<LocalPhoto> toRemove = new ArrayList<LocalPhoto>();
        for (LocalPhoto photo : photos) {
            if (photo == null || photo.filePath == null) {
                toRemove.add(photo);
            } else {
                File f = new File(photo.filePath);
                if (!f.exists()) {
                    toRemove.add(photo);
                    continue;
                }
                if (f.length() < 51200L) {
                    Logger.warn(TAG, "targetImg :" + f.getAbsolutePath() + " - " + f.length() + " < 51200");
                    toRemove.add(photo);
                }
            }
        }

        photos.removeAll(toRemove);
        return photos;
    }

    /**
     * Extends the existing rows with a new page, continuing the last row while the day matches and
     * it has room. Example with columnNum 4: the last row holds 3 photos of one day and two more
     * of that day arrive; the first fills the row to 4 and the second opens a row with a null
     * date, so no header repeats.
     */
    private void appendSections(List<LocalPhoto> newPhotos) {
        // With no rows yet, the page is grouped from scratch.
        DateSection lastSection = sections.size() > 0 ? (DateSection) sections.get(sections.size() - 1) : null;
        if (lastSection == null) {
            groupIntoSections(newPhotos);
        } else { //last section is not null
            // The first comparison uses the last row's first photo, which is enough because both
            // grouping methods start a new row whenever the day changes.
            LocalPhoto lastPhotoOfSection = lastSection != null && lastSection.photos.size() > 0
                    ? (LocalPhoto) lastSection.photos.get(0)
                    : null;

            for (int i = 0; i < newPhotos.size(); i++) {
                LocalPhoto newPhoto = newPhotos.get(i);
                // Fullness is checked before adding, so a row never exceeds columnNum photos.
                boolean sectionFull = lastSection.photos.size() >= columnNum;
                boolean shouldStartNewSection = (lastPhotoOfSection == null)
                        ? !AppUtils.isSameDay(lastSection.date, newPhoto.dateTaken)
                        : !AppUtils.isSameDay(lastPhotoOfSection.dateTaken, newPhoto.dateTaken);

                if (shouldStartNewSection || sectionFull) {
                    lastSection = new DateSection();
                    // Only a row that starts a new day gets a date; overflow rows keep null and
                    // show no header.
                    lastSection.date = shouldStartNewSection ? newPhoto.dateTaken : null;
                    sections.add(lastSection);
                }
                lastSection.photos.add(newPhoto);
                lastPhotoOfSection = newPhoto;
            }
        }
    }

    /**
     * Builds rows from scratch: a new row starts at the first photo, whenever the day differs from
     * the previous photo, or after a row reaches columnNum. Example with columnNum 4 and six
     * photos of one day then one of the next: rows of 4 (dated), 2 (null date) and 1 (dated).
     */
    private void groupIntoSections(List<LocalPhoto> photos) {

        ArrayList<DateSection> sections = new ArrayList<DateSection>();
        boolean sectionFull = false;
        DateSection lastSection = null;
        LocalPhoto lastPhotoOfSection = null;
        for (LocalPhoto photo : photos) {
            boolean shouldStartNewSection = (lastPhotoOfSection == null)
                    ? true
                    : !AppUtils.isSameDay(lastPhotoOfSection.dateTaken, photo.dateTaken);

            if (shouldStartNewSection || sectionFull) {
                lastSection = new DateSection();
                lastSection.date = shouldStartNewSection ? photo.dateTaken : null;
                sections.add(lastSection);
            }
            DateSection section = lastSection;
            section.photos.add(photo);
            // Computed after adding, so the next photo opens a new row once this one holds
            // columnNum.
            sectionFull = section.photos.size() >= columnNum;
            lastPhotoOfSection = photo;
        }

        // Replaces the rows outright, whereas appendSections mutates the existing list in place.
        this.sections = sections;
    }

    /**
     * Brings one child of the frame to the front: the loading view while loading with no rows, the
     * empty view when done with no rows, otherwise the list, whose adapter is then told the rows
     * changed.
     */
    private void refreshView() {
        if (loading && getSections().size() == 0) {
            containerLayout.bringChildToFront(loadingView);
            statusText.setVisibility(View.GONE);
        } else if (!loading && getSections().size() == 0) {
            containerLayout.bringChildToFront(emptyView);
            statusText.setVisibility(View.GONE);
        } else {
            containerLayout.bringChildToFront(listView);
            adapter.notifyDataSetChanged();
        }
    }

    public final Boolean isItemSelected(int id) {
        // Boxed to an Integer so contains compares values.
        return Boolean.valueOf(selectedIds.contains(Integer.valueOf(id)));
    }

    /**
     * Selection drives the action mode: the first selection starts it, emptying the selection
     * finishes it, and the title shows the count.
     */
    public final void setItemSelected(int id, boolean isSelected) {
        if (isSelected) {
            selectedIds.add(Integer.valueOf(id));
        } else {
            // Passing an Integer calls remove(Object), removing the id rather than the element at
            // that index.
            selectedIds.remove(Integer.valueOf(id));
        }

        if (selectedIds.size() == 0) {
            // Finishing runs onDestroyActionMode, which resets inActionMode and clears
            // selectedIds.
            if (inActionMode && this.actionMode != null)
                this.actionMode.finish();
        } else {
            if (!inActionMode) {
                // The callback's onPrepareActionMode sets inActionMode, so later selections reuse
                // this mode.
                actionMode = startActionMode(new SelectionActionCallback(this));
            }
            actionMode.setTitle(getString(R.string.selected_item, selectedIds.size()));
        }

        // Redraws rows so thumbnails reflect the new selection state.
        adapter.notifyDataSetChanged();
    }

    public final void setStatusText(String dateText) {
        statusText.setText(dateText);
    }

    public final void showStatus() {
        statusText.clearAnimation();
        statusText.setVisibility(View.VISIBLE);
        statusText.startAnimation(fadeInAnim);
    }

    /**
     * Called through RemoveWindowRunnable once the adapter's one-second delay after scrolling has
     * passed.
     */
    public final void hideStatus() {
        statusText.clearAnimation();
        statusText.startAnimation(fadeOutAnim);
        statusText.setVisibility(View.GONE);
    }

    public final List getSections() {
        // Never returns null, so callers can take the size before the first load.
        return sections == null ? new ArrayList() : sections;
    }

    /**
     * Returns photos in selection order, scanning loadedPhotos once per selected id; an id with no
     * loaded photo adds nothing.
     */
    protected final ArrayList getSelectedPhotos() {
        ArrayList selectedPhotos = new ArrayList();
        Iterator i = selectedIds.iterator();

        while (i.hasNext()) {
            Integer id = (Integer) i.next();
            Iterator lpi = loadedPhotos.iterator();
            while (lpi.hasNext()) {
                LocalPhoto target = (LocalPhoto) lpi.next();
                if (target.id == id.intValue()) {
                    selectedPhotos.add(target);
                }
            }
        }
        return selectedPhotos;
    }

    public final void loadNextPage() {
        // Pages of 60 follow the last end index: after 59, indexes 60 to 119. Skipped while a load
        // is flagged or before any load has succeeded.
        if (!loading && lastLoadedIndex > 0) {
            loadLocalImages(lastLoadedIndex + 1, lastLoadedIndex + 60);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
