/*
 * Handles the delete intent that NotificationReceiver attaches to local notifications: when one is
 * dismissed, the id is read from the intent and its entry is removed from NotificationsStorage.
 */
package com.ellelin.mobile.api.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        int notificationId = intent.getIntExtra(AndroidNotificationsConsts.NOTIFICATION_ID, -1);
        AbstractNotificationsApi.LOG.debug("Dismissed notification with id = " + notificationId);

        // -1 is the default when the intent carries no id, and nothing is removed in that case.
        if (notificationId != -1) {
            final NotificationsStorage storage = NotificationsStorage.getInstance(context);
            storage.removeNotification(notificationId);
        }
    }
}
