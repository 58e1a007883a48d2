/*
 * Turns asset-patch progress callbacks into one ongoing status-bar notification. A patch count
 * above zero posts it at 0 percent, each progress callback reposts it with the new percent, and
 * completion cancels it. Every post and the cancel use the same id, 500, so each update replaces
 * the previous notification instead of stacking.
 */
package com.meldelix.wfframework.ui.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.meldelix.toybox.patcher.PatchObserver;
import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.AppImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;

/**
 * A utility class that responds to asset patching progress updates by displaying a notification
 * on the Android status bar.
 *
 */
public final class ProgressNotifier implements PatchObserver {
    
    @Override
    public final void onPatchCountKnown(int patchCount) {
        // With zero patches nothing is posted, so a later cancel would have nothing to remove.
        if (patchCount > 0) {
            showProgress(0);
        }
    }

    @Override
    public final void onPatchComplete() {
        NotificationManager notificationManager =
                (NotificationManager) WFApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(500);
    }

    @Override
    public final void onPatchProgress(int percent) {
        showProgress(percent);
    }

    private static void showProgress(final int percent) {
        // Falls back to 0 when no notification icon value is configured.
        int imageResId = ResourceValues.getInstance().getValueOrDefault(AppImages.NotificationIcon, 0);
        long when = System.currentTimeMillis();

        Context context = WFApplication.getInstance();
        String packageName = context.getPackageName();

        RemoteViews contentView = new RemoteViews(packageName, LayoutIds.progress_notification);
        // The maximum is 100 and the bar is not indeterminate, so percent is read on a 0 to 100
        // scale; for example, 40 fills two fifths of the bar.
        contentView.setProgressBar(ViewIds.notification_progress, 100, percent, false);
        contentView.setTextViewText(ViewIds.notification_text, context.getString(StringIds.patch_progress_text));
        contentView.setImageViewResource(ViewIds.notification_icon, imageResId);

        // intent to be fired when notification clicked
        Intent notificationIntent = new Intent(context, ActivityRegistry.getInstance().getGameListActivity());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // setup the notification
        Notification notification = new Notification(imageResId, percent == 0 ?
                context.getString(StringIds.patch_progress_text) : null, when);
        // The ticker text in the constructor above is given only at 0 percent, so the status bar
        // announces the start once and later updates change only the bar.
        notification.contentView = contentView;
        // The no-clear and ongoing flags keep the user from swiping the notification away while
        // patching runs.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentIntent = contentIntent;

        // show the notification
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(500, notification);
    }
}
