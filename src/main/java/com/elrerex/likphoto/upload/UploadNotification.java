/*
 * Builds and posts the single status-bar notification for photo uploads, always under the tag
 * notif_upload_to_picasa_id with id 0, so each progress or result post replaces the one before it.
 * showProgress draws a custom layout with a progress bar, and a tap on it sends EXTRA_CANCEL to
 * UploadService. showResult posts a dismissible summary whose tap either resends the failed tasks
 * to the service or opens the albums screen. cancelNotification removes whichever of them is
 * showing. The constructor fetches the NotificationManager once, and every later call reuses it.
 */
package com.elrerex.likphoto.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.album.AlbumsAct_;
import com.elrerex.tool.log.Logger;

import java.util.ArrayList;

public final class UploadNotification {

    private Context context;
    public NotificationManager notificationManager;

    public UploadNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Any Throwable from the cancel call is caught and ignored, so the caller never sees an
     * exception from it.
     */
    public final void cancelNotification() {
        String tag = "notif_upload_to_picasa_id";
        Logger.debug("UploadNotification", "cancelNotification " + tag);
        try {
            notificationManager.cancel(tag, 0);
        } catch (Throwable e) {
        }
    }

    /**
     * A max of 0 makes the bar indeterminate and also sets the ticker, so only the opening call
     * gets a ticker. showProgress(b, t, 0, 0) spins with a ticker, while showProgress(b, t, 33,
     * 100) fills a third of the bar without one.
     */
    public final void showProgress(Bitmap bitmap, String tickerText, int currentProg, int max) {
        String tag = "notif_upload_to_picasa_id";

        Notification notification;
        Intent intent = new Intent(context, UploadService.class);
        // UploadService.onStartCommand reads this flag, marks the run cancelled, removes this
        // notification and stops itself.
        intent.putExtra("EXTRA_CANCEL", true);

        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before making this one,
        // so the extras delivered on tap are the current ones.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        RemoteViews contentView = new RemoteViews("com.elrerex.likphoto", R.layout.status_bar_upload_event);
        contentView.setTextViewText(R.id.title, tickerText);
        contentView.setTextViewText(R.id.description, "(" + context.getString(R.string.click_to_cancel) + ")");
        contentView.setProgressBar(R.id.progress_bar, max, currentProg, max == 0);
        contentView.setViewVisibility(R.id.description, View.VISIBLE);
        contentView.setViewVisibility(R.id.progress_bar_wrapper, View.VISIBLE);

        // Honeycomb and later use the compat builder, where a missing bitmap falls back to the
        // launcher icon. Older releases set the same content view, intent and ongoing flag on a
        // bare Notification.
        boolean useNewNotiAPI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        if (useNewNotiAPI) {
            Resources res = context.getResources();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setLargeIcon(bitmap == null ? BitmapFactory.decodeResource(res, R.drawable.ic_launcher) : bitmap)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContent(contentView);

            if (max == 0) {
                builder.setTicker(tickerText);
            }
            notification = builder.getNotification();
        } else {
            notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_upload;
            // FLAG_ONGOING_EVENT matches setOngoing(true): the entry stays until it is replaced or
            // cancelled.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentView = contentView;
            notification.contentIntent = pendingIntent;
            if (max == 0) {
                notification.tickerText = tickerText;
            }
        }
        notificationManager.notify(tag, 0, notification);
    }


    /**
     * The title gets the album name in parentheses when one is given: notiTitle "Done" with
     * albumTitle "Trip" gives "Done(Trip)". Auto-cancel clears the entry once it is tapped.
     */
    public final void showResult(Bitmap bitmap, String notiTitle, String albumTitle,
                                 String contentText, ArrayList failedTasks) {

        PendingIntent pi;
        String tag = "notif_upload_to_picasa_id";
        // A null or empty failure list falls through to opening the albums activity.
        if (failedTasks != null && failedTasks.size() != 0) {
            Logger.debug("UploadNotification", "task failed. click to retry.");
            Intent i = new Intent(context, UploadService.class);
            // This is the same extra key that startUpload and onStartCommand use, so a tap
            // re-queues exactly these tasks.
            i.putExtra("UploadTasks", failedTasks);
            pi = PendingIntent.getService(context, 0, i,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            Intent myIntent = new Intent(context, AlbumsAct_.class);
            pi = PendingIntent.getActivity(context, 0,
                    myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        Notification notification;
        Resources res = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(pi)
                .setSmallIcon(R.drawable.ic_stat_pf)
                .setLargeIcon(bitmap == null ? BitmapFactory.decodeResource(res, android.R.drawable.stat_sys_upload_done) : bitmap)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentTitle(notiTitle + (TextUtils.isEmpty(albumTitle) ? "" : ("(" + albumTitle + ")")))
                .setContentText(contentText);

        notification = builder.getNotification();

        notificationManager.notify(tag, 0, notification);

    }
}
