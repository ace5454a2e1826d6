/*
 * Runs photo uploads in the background. Start intents carry an UploadTasks list, an EXTRA_CANCEL
 * flag or both, and listed tasks are de-duplicated into a blocking queue. The first enqueue while
 * no worker is running starts an UploadThread. That thread drains the queue and shares this
 * service's package-visible fields: the queue, the working and cancelled flags, currentTask,
 * thumbnailCache and the notification helper. onCreate has to run before any enqueue, because it
 * creates the queue, the power manager and the notification helper. Screens call startUpload,
 * which turns chosen photos into tasks bound to one album.
 */
package com.elrerex.likphoto.upload;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.PowerManager;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.dao.AlbumDAO;
import com.elrerex.likphoto.dao.HttpCacheWrapper;
import com.elrerex.likphoto.dao.LocalImageDAO;
import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.likphoto.model.LocalPhotoWithAlbum;
import com.elrerex.tool.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Background upload task service
 * Communicate with tasks through intents
 */
public class UploadService extends Service {

    private static final String CLASS_NAME = UploadService.class.getName();

    /**
     * UploadThread broadcasts START when a run begins, UPDATE on each progress step, and END when
     * a run finishes or cannot begin.
     */
    public static final String ACTION_END = CLASS_NAME + ".END";
    public static final String ACTION_START = CLASS_NAME + ".START";
    public static final String ACTION_UPDATE = CLASS_NAME + ".UPDATE";


    private final IBinder binder = new UploadBinder(this);
    Context context;
    PowerManager powerManager;
    UploadNotification notification;

    /**
     * Set here when a worker is started and cleared by the worker as it exits. While it is true,
     * new tasks only join the queue.
     */
    boolean working = false;
    BlockingQueue taskQueue = null;
    private UploadThread uploadThread;
    /**
     * Set by a cancel intent. The worker reads it before each task, so a photo that is already
     * uploading runs to its end.
     */
    boolean cancelled = false;
    /**
     * The worker sets this before each upload, and UploadProgressCallback writes the photo's
     * percentage into its index.
     */
    LocalPhotoWithAlbum currentTask;
    /**
     * Keyed by the boxed task id. UploadThread removes an entry once its photo is done.
     */
    HashMap thumbnailCache = new HashMap();

    public static void startUpload(Activity act, Album album, List photos) {

        Logger.debug("UploadService", "startUploadPhotos to album " + album);

        List tasks = new ArrayList();
        for (Iterator iterator = photos.iterator(); iterator.hasNext(); ) {
            LocalPhoto localPhoto = (LocalPhoto) iterator
                    .next();
            LocalPhotoWithAlbum upload2PicasaTask = new LocalPhotoWithAlbum();
            upload2PicasaTask.id = localPhoto.id;
            upload2PicasaTask.filePath = localPhoto.filePath;
            upload2PicasaTask.dateTaken = localPhoto.dateTaken;
            upload2PicasaTask.title = localPhoto.title;
            upload2PicasaTask.album = album;
            tasks.add(upload2PicasaTask);
        }

        Intent i = new Intent(act, UploadService.class);
        // The list travels as a Serializable extra, and onStartCommand reads it back under the
        // same key.
        i.putExtra("UploadTasks", (ArrayList<LocalPhotoWithAlbum>) tasks);
        act.startService(i);
        AppUtils.showToast(act, act.getString(R.string.upload_started));
    }

    /**
     * A task is skipped when a task with the same id is still waiting in the queue, and id -1 is
     * never compared. With ids 5 and 7 waiting, incoming 5, 9 and -1 add only 9 and -1. A task the
     * worker has already polled off is not compared.
     */
    private synchronized void enqueueTasks(List<LocalPhotoWithAlbum> tasks) {

        for (LocalPhotoWithAlbum localPhotoWithAlbum : tasks) {
            LocalPhotoWithAlbum t = localPhotoWithAlbum;
            boolean skip = false;
            if (t.id != -1) {
                for (Iterator it = taskQueue.iterator(); it.hasNext(); ) {
                    localPhotoWithAlbum = (LocalPhotoWithAlbum) it.next();
                    if (t.id == localPhotoWithAlbum.id) {
                        skip = true;
                        break;
                    }
                }

            } else {
                Logger.debug("UploadService", (new StringBuilder())
                        .append("img doesn't have id - ").append(t.filePath)
                        .toString());
            }
            if (skip) {
                Logger.debug("UploadService", "skip since already in DL queue." + t.id);
            } else {
                taskQueue.add(t);
            }
        }

        if (!working) {
            Logger.debug("UploadService", "[start working thread]");
            working = true;

            uploadThread = new UploadThread(this, this);
            uploadThread.start();
        }

    }

    /**
     * Returns a copy of the tasks still waiting; the task being uploaded has already been polled
     * off and is not included.
     */
    public final ArrayList getPendingTasks() {
        ArrayList pendingTasks = new ArrayList();
        pendingTasks.addAll(taskQueue);
        return pendingTasks;
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        Logger.debug("UploadService", "[service created]");
        context = getApplicationContext();
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        taskQueue = new LinkedBlockingQueue();
        notification = new UploadNotification(context);
    }

    /**
     * One intent may carry both extras, and its tasks are queued before the cancel is handled.
     * START_STICKY lets the system restart the service with a null intent, which the null check
     * absorbs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.debug("UploadService", "onStartCommand");
        if (intent != null) {
            ArrayList tasks = (ArrayList) intent
                    .getSerializableExtra("UploadTasks");
            if (tasks != null) {
                Logger.debug("UploadService", "add upload task from start intent\n"
                        + tasks.size());
                enqueueTasks(tasks);
            }
            if (intent.getBooleanExtra("EXTRA_CANCEL", false)) {
                Logger.debug("UploadService", "cancel current task");
                Logger.debug("UploadService", "cancel the process");
                cancelled = true;
                if (notification != null) {
                    Logger.debug("UploadService", "cancelNotification");
                    notification.cancelNotification();
                    // With the helper gone, the worker's null checks skip every later progress and
                    // result post.
                    notification = null;
                    uploadThread = null;
                }
                stopSelf();

            }
        }
        return START_STICKY;
    }


    public final void incrementAlbumCount(LocalPhotoWithAlbum task) {
        Album album = task.album;
        // The tasks of one batch share their album, so its count goes up once per photo.
        AlbumDAO.updatePhotoCount(context, album, ++album.photoCount);
    }

    /**
     * Any failure, including a null task, is logged and returns null. A null thumbnail counts as
     * not cached, so the next call tries to load it again.
     */
    public final Bitmap loadThumbnail(LocalPhotoWithAlbum task) {

        Bitmap thumbnail = null;
        try {
            if (thumbnailCache.get(task.id) == null)
                thumbnailCache.put(task.id, LocalImageDAO.loadThumbnail(task));
            thumbnail = (Bitmap) thumbnailCache.get(task.id);
        } catch (Throwable e) {
            Logger.error("UploadService", e);
        }
        return thumbnail;
    }

    /**
     * The worker calls this only after an upload succeeds.
     */
    public final void markUploaded(LocalPhotoWithAlbum task) {
        HttpCacheWrapper.recordUploadedPhoto(context, task.filePath);
    }
}
