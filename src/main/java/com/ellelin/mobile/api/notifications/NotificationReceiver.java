/*
 * Shows a local notification built entirely from extras on the incoming broadcast. The receiver
 * builds an intent for the activity named in ACTIVITY_CLASS, marks it as local and tags it with
 * the id. It then posts a notification whose tap opens that activity and whose dismissal is sent
 * to NotificationDismissedReceiver. Any exception, such as an unknown or missing activity class
 * name, is printed and no notification is shown.
 */
package com.ellelin.mobile.api.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // Class.forName throws if the extra is missing or names no class; the outer catch
            // handles it.
            final Class<?> activityClass = Class.forName(intent.getStringExtra(AndroidNotificationsConsts.ACTIVITY_CLASS));
            final Intent notificationIntent = new Intent(context, activityClass);

            // Main action with the launcher category makes the tap target the activity like a
            // launcher start.
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            if (intent.hasExtra(AndroidNotificationsConsts.NOTIFICATION_INFO)){
                notificationIntent.putExtra(AndroidNotificationsConsts.NOTIFICATION_INFO, intent.getStringExtra(AndroidNotificationsConsts.NOTIFICATION_INFO));
            }

            // Defaults to 0 when the extra is missing, so notifications without an id share id 0
            // and replace one another.
            final int notificationID = intent.getIntExtra(AndroidNotificationsConsts.NOTIFICATION_ID, 0);

            // The activity can tell a local notification from a remote one by
            // NOTIFICATION_IS_LOCAL; remote notifications built in FirebaseRemoteMessagingService
            // do not set it.
            notificationIntent.putExtra(AndroidNotificationsConsts.NOTIFICATION_IS_LOCAL, true);
            notificationIntent.putExtra(AndroidNotificationsConsts.NOTIFICATION_ID, notificationID);
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final String title = intent.getStringExtra(AndroidNotificationsConsts.NOTIFICATION_TITLE);
            final String message = intent.getStringExtra(AndroidNotificationsConsts.NOTIFICATION_MESSAGE);
            final String bigLayoutId = intent.getStringExtra(AndroidNotificationsConsts.NOTIFICATION_BIG_LAYOUT_ID);
            final String smallLayoutId = intent.getStringExtra(AndroidNotificationsConsts.NOTIFICATION_SMALL_LAYOUT_ID);
            final String buttonText = intent.getStringExtra(AndroidNotificationsConsts.NOTIFICATION_BUTTON_TEXT);
            // A missing time falls back to the current moment.
            final long time = intent.getLongExtra(AndroidNotificationsConsts.NOTIFICATION_TIME, System.currentTimeMillis());

            final Resources res = context.getResources();
            final String packageName = context.getPackageName();

            final int largeIcon = res.getIdentifier("ic_launcher", "mipmap", packageName);
            final String iconName = intent.getStringExtra(AndroidNotificationsConsts.NOTIFICATION_ICON);
            // An icon name with no matching mipmap yields 0.
            final int smallIcon =  res.getIdentifier(iconName, "mipmap", packageName);

            final Intent deleteIntent = new Intent(context, NotificationDismissedReceiver.class);
            deleteIntent.putExtra(AndroidNotificationsConsts.NOTIFICATION_ID, notificationID);
            // This reuses the notification id as its request code without clashing with the
            // content intent, because a broadcast PendingIntent and an activity PendingIntent are
            // distinct.
            final PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, notificationID, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final Notification notification = AndroidNotification.create(context, notificationID, smallIcon, largeIcon, smallLayoutId, bigLayoutId, buttonText, title, message, pendingIntent, time, pendingDeleteIntent);

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationID, notification);

            // Reached only after notify returns; on any exception the result code is left
            // unchanged.
            setResultCode(Activity.RESULT_OK);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
