/*
 * Worker that drains UploadService's queue one photo at a time. It first checks for a logged-in
 * session and a network. If either is missing, it posts a retry notification carrying the
 * still-queued tasks and stops the service. Otherwise it holds a partial wake lock, uploads each
 * polled task with an UploadProgressCallback that maps per-photo progress into the batch bar, and
 * counts successes and failures. Its finally block posts the result, clears the working flag,
 * broadcasts END, releases the lock and stops the service, whether the loop ended normally or
 * threw.
 */
package com.elrerex.likphoto.upload;

import android.content.Intent;
import android.os.PowerManager;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.dialog.FacebookHelper;
import com.elrerex.likphoto.facebook.FacebookPhotoClient;
import com.elrerex.likphoto.model.LocalPhotoWithAlbum;
import com.elrerex.tool.grid.DeviceInfo;
import com.elrerex.tool.log.Logger;

import java.util.ArrayList;

public final class UploadThread extends Thread {

    UploadService service;

    /**
     * These counts cover this run only. They size each photo's progress slice and fill the result
     * message.
     */
    private int successCount = 0;
    private int failCount = 0;
    private PowerManager.WakeLock wakeLock;

    public UploadThread(UploadService service, UploadService context) {
        super();
        this.service = service;
        successCount = failCount = 0;
    }

    /**
     * poll never blocks: an empty queue returns null, which ends the loop.
     */
    private LocalPhotoWithAlbum nextTask() {
        return (LocalPhotoWithAlbum) service.taskQueue.poll();
    }

    private void broadcastAction(String action) {
        Logger.debug("UploadService", (new StringBuilder())
                .append("notifyChange: ").append(action).toString());
        Intent intent = new Intent(action);
        service.sendBroadcast(intent);
    }

    /**
     * Each photo gets an equal slice of 0 to 100, sized from photos done, plus this one, plus
     * those still queued. With one photo done and one waiting, the total is 3, start is 100/3 = 33
     * and end is 200/3 = 66. The bump keeps slices from being empty in large batches: one done out
     * of 201 gives start 0 and end 0, so end becomes 1.
     */
    private boolean uploadPhoto(LocalPhotoWithAlbum task) {

        int startProgress = (int) (((successCount + failCount) * 100.0F)
                / (float) (1 + successCount + failCount + service.taskQueue.size()));
        int endProgress = (int) (((1 + successCount + failCount) * 100F)
                / (float) (1 + successCount + failCount + service.taskQueue.size()));

        if (startProgress == endProgress) {
            endProgress = endProgress + 1;
        }

        Logger.warn("UploadService", "progStart->End: " + startProgress + "->" + endProgress
                + " [" + service.taskQueue.size() + ", " + successCount + ", " + failCount + "]");

        boolean succeed;
        try {

            FacebookPhotoClient.uploadPhoto(service.context, task, task.album,
                    new UploadProgressCallback(this, endProgress, startProgress, task));
            succeed = true;
        } catch (Throwable th) {
            Logger.error("UploadService", th);
            th.getLocalizedMessage();
            succeed = false;
        } finally {

            // Runs after success and failure alike, so the cached bitmap is dropped either way.
            if (task != null && service.thumbnailCache.get(task.id) != null) {
                service.thumbnailCache.remove(Integer.valueOf(task.id));
            }
        }
        return succeed;
    }

    // Shows the overall progress in the notification and tells listeners about the update.
    protected final void updateProgress(LocalPhotoWithAlbum task, int overallProg) {

        // The photo in progress counts as the 1, so one success, no failures and one queued task
        // read "2/3".
        int totalCompleted = 1 + successCount + failCount;
        int taskQueueSize = service.taskQueue.size();
        int grandTotal = totalCompleted + taskQueueSize;
        if(service.notification != null) {
            service.notification.showProgress(service.loadThumbnail(task),
                    service.getString(R.string.upload_title_in_prog) + " - " + totalCompleted + "/" + grandTotal,
                    overallProg, 100);
        }
        broadcastAction(UploadService.ACTION_UPDATE);
    }

    @Override
    public final void run() {

        Logger.debug("UploadService", "Upoad task thread start run()");

        boolean authenticated = FacebookHelper.isLoggedIn(service.context);
        boolean hasNetwork = DeviceInfo.isNetworkAvailable(service.context);
        if (!authenticated || !hasNetwork) {
            Logger.debug("UploadService", (new StringBuilder())
                    .append("conditions doen't meet. exit. isLoggedIn?")
                    .append(authenticated).append(", isNetworkAvai?")
                    .append(hasNetwork).toString());
            String notiTitle = service.getString(R.string.click_to_retry_task);
            String albumTitle = "";
            // A missing login wins over a network problem when the message is chosen.
            String notiContent = authenticated ? service.getString(R.string.network_error) : "Your session is expired";
            ArrayList pendingTasks = service.getPendingTasks();
            if (service.notification != null) {
                service.notification.showResult(null, notiTitle, albumTitle, notiContent,
                        pendingTasks);
            }
            // Cleared so that a later start intent can launch a fresh worker.
            service.working = false;
            broadcastAction(UploadService.ACTION_END);
            service.stopSelf();
            return;
        }

        // Keeps the CPU running while the screen is off; the finally block releases it.
        wakeLock = service.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UploadService");
        wakeLock.acquire();

        long startTime = System.currentTimeMillis();
        ArrayList failedTasks = new ArrayList();

        // If the queue is already empty, task is null: loadThumbnail logs the error and returns
        // null, the loop is skipped and the result shows zero counts.
        LocalPhotoWithAlbum task = nextTask();
        // The last task taken on; its thumbnail goes into the result notification.
        LocalPhotoWithAlbum lastTask = task;

        try {

            if (service.notification != null) {
                service.notification.showProgress(service.loadThumbnail(task),
                        service.getString(R.string.please_wait), 0, 0);
            }

            broadcastAction(UploadService.ACTION_START);

            // cancelled is read once per photo, so a cancel stops the run only between uploads.
            while (task != null && service.cancelled != true) {
                Logger.debug("UploadService", (new StringBuilder())
                        .append("upload image:").append(task.id).toString());

                service.currentTask = task;

                if (uploadPhoto(task)) {
                    service.markUploaded(task);

                    service.incrementAlbumCount(task);
                    successCount++;
                } else {
                    failCount++;
                    failedTasks.add(task);
                }
                lastTask = task;
                task = nextTask();

            }

        } finally {

            // Any failure switches the title to the retry prompt, and the message is filled with
            // the success and failure counts.
            int titleId = failCount == 0 ? R.string.upload_complete_status_title : R.string.click_to_retry_task;
            String title = service.getString(titleId);
            String subTitle = "";
            String msg = service.getString(R.string.upload_complete_status_msg, successCount, failCount);


            if (service.notification != null) {
                // Passing failedTasks makes a tap on the result resend those tasks to the service.
                service.notification.showResult(service.loadThumbnail(lastTask), title, subTitle, msg, failedTasks);
            }
            // end of working process
            long endTime = System.currentTimeMillis();
            Logger.debug("UploadService", (new StringBuilder())
                    .append("[end working thread] - cost:")
                    .append((endTime - startTime) / 1000L).append(" s")
                    .toString());
            service.working = false;
            broadcastAction(UploadService.ACTION_END);
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
            service.stopSelf();
        }
    }

}
