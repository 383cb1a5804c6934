/*
 * Receives a broadcast that carries notification details in intent extras and posts the matching
 * system notification. A tap on it opens the app's launch activity and passes along any user-info
 * JSON. Missing extras fall back to defaults: id 0 and the current time.
 */
package com.ellelin.mobile.api;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ellelin.mobile.android.Utils;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent notificationIntent = new Intent(context, Class.forName(Utils.getLaunchActivityClassName(context)));
            // Built as a launcher intent (MAIN plus LAUNCHER) for the launch activity that Utils
            // names.
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.addFlags(0x00400000);
            if (intent.hasExtra("notification-user-info")) {
                notificationIntent.putExtra("notification-user-info", intent.getStringExtra("notification-user-info"));
            }
            // Used as both the PendingIntent request code and the notification id; broadcasts
            // without this extra all share id 0, so each one replaces the last.
            int notificationId = intent.getIntExtra("notification-id", 0);
            int pendingIntentFlagImmutable = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntentFlagImmutable |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, pendingIntentFlagImmutable);
            String title = intent.getStringExtra("notification-title");
            String message = intent.getStringExtra("notification-message");
            String bigLayoutId = intent.getStringExtra("notification-big-layout-id");
            String smallLayoutId = intent.getStringExtra("notification-small-layout-id");
            String buttonText = intent.getStringExtra("notification-button-text");
            // Defaults to the moment of receipt when no time was stored.
            long scheduledTime = intent.getLongExtra("notification-time", System.currentTimeMillis());

            final int appIconId = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());

            String iconPath = intent.getStringExtra("notification-icon");
            // Looks up the mipmap named by the extra; getIdentifier returns 0 when no such
            // resource exists.
            int iconId = context.getResources().getIdentifier(iconPath, "mipmap", context.getPackageName());
            Notification notification = AndroidNotification.create(context, notificationId, iconId, appIconId, smallLayoutId, bigLayoutId, buttonText, title, message, pendingIntent, scheduledTime);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
            // Set only after notify succeeds; any exception skips it and is just printed.
            setResultCode(Activity.RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
