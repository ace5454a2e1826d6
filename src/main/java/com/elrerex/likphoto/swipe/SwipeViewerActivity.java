/*
 * Full-screen swipe viewer for a list of photos from one album. It reads the list, album, position
 * and flag from the intent. After rotation it instead copies them, along with the pager adapter,
 * from the previous instance returned by onRetainNonConfigurationInstance. The PagedView, fed by
 * PhotoPagerAdapter, reports page changes to PageChangeListener, which updates currentPosition,
 * the indicator and the caption banner. getSelectedDrawable reads the image on the current page
 * for the tap handlers.
 */
package com.elrerex.likphoto.swipe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.log.Logger;
import com.elrerex.tool.widget.PageIndicator;
import com.elrerex.tool.widget.PagedView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * Android Photo Swiper
 */
public class SwipeViewerActivity extends Activity {
    private ArrayList photoList;
    private Album album;

    private boolean isMyPhoto;
    PageIndicator pageIndicator;
    private ImageView cornerButton;
    private TextView bannerText;
    private PagedView pagedView;
    /**
     * Index of the page on screen; PageChangeListener writes it, and updateBanner and
     * getSelectedDrawable read it.
     */
    int currentPosition;
    // reused across configuration changes through onRetainNonConfigurationInstance
    PhotoPagerAdapter adapter;

    /**
     * Created along with the activity, so each new instance gets its own listener bound to itself.
     */
    private PageChangeListener pageChangeListener = new PageChangeListener(this);

    public static void show(final Activity activity, Album album, final int selectedPhotoPosition, final ArrayList photoList, boolean isMyPhotos) {
        Logger.debug("SwipeViewerActivity", "show");
        // Invalid input, meaning a null or empty list or a position outside 0..size-1, is logged
        // and no activity starts.
        if (photoList == null || photoList.size() == 0
                || selectedPhotoPosition < 0
                || selectedPhotoPosition > photoList.size() - 1) {
            Logger.info("SwipeViewerActivity", "invalid argment");
            return;
        }
        // The list and album travel as serializable extras and are read back in onCreate under the
        // same keys.
        final Intent intent = new Intent(activity, SwipeViewerActivity.class);
        intent.putExtra("photoList", photoList);
        intent.putExtra("album", album);
        intent.putExtra("selectedPhotoPosition", selectedPhotoPosition);
        intent.putExtra("isMyPhoto", true);
        activity.startActivity(intent);
    }

    final void updateBanner() {
        // Shows the photo's name in the banner, or hides the banner when the name is null or
        // empty.
        RemotePhoto remotePhoto = (RemotePhoto) photoList.get(currentPosition);
        String caption = remotePhoto.name;
        if (!TextUtils.isEmpty(caption)) {
            bannerText.setVisibility(View.VISIBLE);
            bannerText.setText(caption);
        } else {
            bannerText.setVisibility(View.GONE);
        }
    }

    // Returns the bitmap drawable shown on the current page, or null
    public final BitmapDrawable getSelectedDrawable() {
        // Returns null when the pager has no view for the position, when that view lacks the photo
        // ImageView, or when its drawable is not a BitmapDrawable.
        View selectedView = pagedView.getPageView(currentPosition);
        Logger.debug("SwipeViewerActivity", "try to get drawable of " + currentPosition);
        if (selectedView != null) {
            ImageView photoIV = (ImageView) selectedView.findViewById(R.id.photo);
            if (photoIV != null) {
                if (photoIV.getDrawable() instanceof BitmapDrawable) {
                    Logger.debug("SwipeViewerActivity", "selected drawable is bitmapdrawable");
                    return (BitmapDrawable) photoIV.getDrawable();
                }
            }
        }
        Logger.debug("SwipeViewerActivity", "no drawable found");
        return null;
    }

    public final ArrayList getPhotoList() {
        return photoList;
    }

    public final Album getAlbum() {
        return album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.swipe_viewer);

        Intent extraIntent;
        // Non-null only after a configuration change, since onRetainNonConfigurationInstance hands
        // back the old activity.
        SwipeViewerActivity previousActivity = (SwipeViewerActivity) getLastNonConfigurationInstance();
        if (previousActivity != null) {
            Logger.debug("SwipeViewerActivity", "try to restore from rotation");
            //init
            currentPosition = previousActivity.currentPosition;
            photoList = previousActivity.photoList;
            adapter = previousActivity.adapter;
            // The kept adapter still points at the old activity; rebinding makes it read this
            // instance's list and inflater.
            adapter.setActivity(this);
            isMyPhoto = previousActivity.isMyPhoto;
            album = previousActivity.album;
        } else {
            Logger.debug("SwipeViewerActivity", "try to get intent");
            extraIntent = getIntent();
            if (extraIntent != null) {
                Logger.debug("SwipeViewerActivity", "get extras from intent");
                currentPosition = extraIntent.getIntExtra("selectedPhotoPosition", 0);
                photoList = (ArrayList) extraIntent.getSerializableExtra("photoList");
                isMyPhoto = extraIntent.getBooleanExtra("isMyPhoto", false);
                album = (Album) extraIntent.getSerializableExtra("album");
            }
            // A fresh adapter, and with it a fresh downloader cache, is made only when nothing was
            // retained.
            adapter = new PhotoPagerAdapter(this);
        }

        cornerButton = (ImageView) findViewById(R.id.corner_btn);
        cornerButton.setOnClickListener(new CornerClickListener(this));

        bannerText = (TextView) findViewById(R.id.banner_text);
        // photoList and currentPosition must be set before this call, because it reads the current
        // photo.
        updateBanner();

        pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
        pageIndicator.setPageCount(photoList.size());
        pageIndicator.setCurrentPage(currentPosition);
        // The indicator is shown for up to 30 photos; with 31 it becomes INVISIBLE and keeps its
        // space in the layout.
        pageIndicator.setVisibility(photoList.size() <= 30 ? View.VISIBLE : View.INVISIBLE);

        pagedView = (PagedView) findViewById(R.id.paged_view);
        pagedView.setOnPageChangedListener(pageChangeListener);
        pagedView.setAdapter(adapter);
        // Opens on the retained or requested page.
        pagedView.setCurrentPage(currentPosition);
    }

    @Override
    public void onLowMemory() {
        Logger.debug("SwipeViewerActivity", "onLowMemory");
        super.onLowMemory();
        // Drops the downloader's cache to free memory.
        adapter.getDownloader().clearCache();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Logger.debug("SwipeViewerActivity", "onRetainNonConfigurationInstance");
        // Returning the whole activity lets the next instance copy its list, album, position and
        // adapter in onCreate.
        return this;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are reported in step with the activity's visible lifetime.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
