/*
 * Full-screen slideshow activity that alternates two stacked ImageViews. A BitmapLoader thread
 * loads the next photo into the hidden slot's bitmap through setNextBitmap, then posts
 * TransparencyResetter and SlideAdvancer on the main-thread handlers. SlideAdvancer shows that
 * bitmap, flips activeSlot, advances photoIndex and starts the next loader. photoIndex,
 * activeSlot, the two bitmaps and destroyed are shared between the loader thread and the UI
 * thread. A wake lock keeps the screen bright while the activity lives.
 */
package com.elrerex.likphoto.slideshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.dao.PhotoDAO;
import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.tool.log.Logger;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class Slideshow extends Activity {
    public static final String TAG = Slideshow.class.getSimpleName();

    private PowerManager.WakeLock wakeLock;

    private ArrayList photos;
    private Album album;
    /**
     * Index of the photo currently on screen; nextPhoto looks one past it, and advanceIndex moves
     * it forward after each shown slide.
     */
    int photoIndex;
    FrameLayout slideFrame;
    ImageView slide1View, slide2View;
    Bitmap slide1Bitmap;
    protected Bitmap slide2Bitmap;
    /**
     * 0 or 1, naming the slide that is showing; the other slot receives the next bitmap.
     */
    protected int activeSlot;
    View loadingView;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * loader thread run on the UI thread.
     */
    Handler transparencyHandler = new Handler();
    Handler advanceHandler = new Handler();
    Runnable advanceRunnable = new SlideAdvancer(this);
    Runnable transparencyRunnable = new TransparencyResetter(this);
    /**
     * Set in onDestroy; the loader checks it before and after loading and posts nothing once it is
     * true.
     */
    boolean destroyed;
    BitmapLoader loaderThread;

    /**
     * Rejects a null or empty list, or a start position outside 0..size-1, by logging and
     * returning without starting the activity.
     */
    public static void show(Activity activity, ArrayList photos, int startPos) {
        if (photos == null || photos.size() == 0
                || startPos < 0 || startPos > photos.size() - 1) {
            Logger.info(TAG, "invalid arguments");
            return;
        }
        Logger.debug(TAG, "show slideshow at " + startPos);

        final Intent intent = new Intent(activity, Slideshow.class);
        intent.putExtra("photos", photos);
        intent.putExtra("startIndex", startPos);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slide_show);

        // Restore reads the same keys that onSaveInstanceState writes, so a recreated slideshow
        // resumes at the saved index and slot.
        if (savedInstanceState != null) {
            photos = (ArrayList) savedInstanceState.getSerializable("mPhotos");
            album = (Album) savedInstanceState.getSerializable("mAlbum");
            photoIndex = savedInstanceState.getInt("mPageIndex");
            activeSlot = savedInstanceState.getInt("mLastSlideId");
        } else {
            if (getIntent() != null) {
                photos = (ArrayList) getIntent().getSerializableExtra("photos");
                album = (Album) getIntent().getSerializableExtra("album");
                photoIndex = getIntent().getIntExtra("startIndex", 0);
                // With activeSlot 1, the first bitmap lands in slide1Bitmap and SlideAdvancer
                // shows it on slide1View, then sets activeSlot to 0.
                activeSlot = 1;
            } else {
                Logger.info(TAG, "should not happen");
                finish();
            }
        }

        slideFrame = (FrameLayout) findViewById(R.id.frame);
        loadingView = findViewById(R.id.loading);
        slide1View = (ImageView) findViewById(R.id.slide_1);
        slide1View.setBackgroundResource(android.R.color.transparent);
        slide2View = (ImageView) findViewById(R.id.slide_2);
        slide2View.setBackgroundResource(android.R.color.transparent);

        slideFrame.setOnClickListener(new ExitClickListener(this));

        loadingView.setVisibility(View.VISIBLE);
        slideFrame.bringChildToFront(loadingView);

        // The immediate loader first steps photoIndex back by one so that nextPhoto returns the
        // start photo itself; for startIndex 2 it sets photoIndex to 1, loads index 2 and posts
        // both runnables with no delay.
        loaderThread = new BitmapLoader(this, true);
        loaderThread.start();

        //prevent the screen from sleeping
        final PowerManager powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, Slideshow.class.getSimpleName());
        wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");

        //allow the screen to  sleep again
        destroyed = true;
        // Released only while still held, so the lock is not released twice.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mPhotos", photos);
        outState.putSerializable("mAlbum", album);
        outState.putInt("mPageIndex", photoIndex);
        outState.putInt("mLastSlideId", activeSlot);
    }

    public final RemotePhoto nextPhoto() {
        // When only an album was supplied, its photos are read from the database once, on the
        // loader thread.
        if (photos == null && album != null) {
            Logger.debug(TAG, "init photos first from db within album" + album);
            photos = PhotoDAO.getPhotos(this, album.fid);
            Logger.debug(TAG, "loaded photos from db " + photos.size());
        }
        int index = photoIndex + 1;
        // Wraps to the first photo at the end: with 5 photos and photoIndex 4, index becomes 0.
        if (photos.size() - 1 <= photoIndex) {
            index = 0;
        }
        return (RemotePhoto) photos.get(index);
    }

    /**
     * Called from the loader thread; it stores into the slot not on screen (activeSlot 0 fills
     * slide2Bitmap, otherwise slide1Bitmap), and SlideAdvancer later reads that same slot.
     */
    public final void setNextBitmap(final Bitmap bitmap) {
        // set next bitmap. KEY POINT: next bitmap should be not owned by current active slot.
        if (activeSlot == 0) {
            Logger.debug(TAG, "set to next bitmap mBitmap_1");
            slide2Bitmap = bitmap;
        } else {
            Logger.debug(TAG, "set to next bitmap mBitmap_0");
            slide1Bitmap = bitmap;
        }
    }

    /**
     * Shows the error message with a FinishCallback, so completing the message closes the
     * slideshow; any exception while showing it is swallowed.
     */
    protected final void showError() {
        try {
            final FinishCallback callback = new FinishCallback(this);
            AppUtils.showMessageWithCallback(this,
                    getString(R.string.facebook_error), callback);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Moves to the next photo and wraps past the last one: with 3 photos, index 2 becomes 0.
     */
    protected final void advanceIndex() {
        photoIndex++;
        if (photoIndex > photos.size() - 1) {
            photoIndex = 0;
        }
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
