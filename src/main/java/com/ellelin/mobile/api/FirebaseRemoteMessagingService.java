/*
 * Receives Firebase push messages, turns valid ones into system notifications that open the launch
 * activity, and broadcasts refreshed registration tokens. onMessageReceived reads this service's
 * manifest meta-data and pulls the title, text, layout and button fields from the data payload. It
 * copies every other entry into a user-info map and hands all of it to scheduleNotification once
 * the title, text and message id are non-empty. A process-wide muted flag set through muteReceiver
 * drops messages before any of this work.
 */
package com.ellelin.mobile.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseRemoteMessagingService extends FirebaseMessagingService {
    private final static Log LOG = AndroidLog.forClass(FirebaseRemoteMessagingService.class);

    /**
     * Static, so it applies to every instance the system creates; it lives only in memory and is
     * false again after a process restart.
     */
    private static boolean muted = false;

    public static void muteReceiver(boolean mute) {
        muted = mute;
    }

    private boolean notNull(String s) {
        // Treats "" the same as null.
        return s != null && !s.isEmpty();
    }

    private void scheduleNotification(Context context, Bundle receiverMeta, String title, String text, String messageId, String smallLayoutId, String bigLayoutId, String buttonText, Map<String, String> userInfo) throws ClassNotFoundException {
        // The hash is both the PendingIntent request code and the notification id, so a repeated
        // message id replaces the earlier notification instead of adding another.
        int notificationId = messageId.hashCode();
        LOG.debug("Notification: Creating pending intent.");
        Intent notificationIntent = new Intent(context, Class.forName(Utils.getLaunchActivityClassName(context)));
        if (userInfo != null && !userInfo.isEmpty()) {
            JSONObject jsonUserInfo = new JSONObject(userInfo);
            // Serialised as one JSON string extra so the launched activity can read all user-info
            // pairs from a single key.
            notificationIntent.putExtra("notification-user-info", jsonUserInfo.toString());
        }
        int pendingIntentFlagImmutable = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, so it is added conditionally;
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with the same request
            // code.
            pendingIntentFlagImmutable |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, pendingIntentFlagImmutable);
        // Resolves to 0 if the app has no mipmap named ic_launcher.
        final int appIconId = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
        LOG.debug("Notification: Creating notification.");
        // Bundle.getInt yields 0 when the icon meta-data key is absent.
        Notification notification = AndroidNotification.create(context, notificationId, receiverMeta.getInt("com.ellelin.mobile.android.ICON_RESOURCE_ID"), appIconId, smallLayoutId, bigLayoutId, buttonText, title, text, pendingIntent, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
        LOG.debug("Notification: NotificationService invoked.");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String tokenId = null;
        // The message id later keys the notification, so a message without one is not shown.
        tokenId = message.getMessageId();
        LOG.debug("Notification: FirebaseRemoteMessagingService onMessageReceived message: " + tokenId);
        if (muted) {
            return;
        }
        Context context = getApplicationContext();
        Bundle receiverMeta = null;
        try {
            ComponentName serviceComponentName = new ComponentName(context, FirebaseRemoteMessagingService.class);
            PackageManager packageManager = context.getPackageManager();
            ServiceInfo serviceInfo = packageManager.getServiceInfo(serviceComponentName,
                    PackageManager.GET_META_DATA);
            receiverMeta = serviceInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Without its own service entry there is no meta-data for the icon, so the message is
            // dropped silently.
            return;
        }

        Map<String, String> notificationData = message.getData();

        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
        // Read only for the debug log below; it does not affect whether a notification is shown.
        String currentUserId = settings.getString("USER", null);

        LOG.debug("Notification: Firebase messageId: " + message.getMessageId());
        LOG.debug("Notification: Firebase current user id: " + currentUserId);
        LOG.debug("Notification: receiverMeta is null: " + Boolean.toString(receiverMeta == null));

        String title = notificationData.get("title");
        String text = notificationData.get("text");
        String bigLayoutId = notificationData.get("bigLayoutId");
        String smallLayoutId = notificationData.get("smallLayoutId");
        String buttonText = notificationData.get("buttonText");

        Map<String, String> userInfo = new HashMap<>();
        Iterator<Map.Entry<String, String>> iterator = notificationData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            // title and text are used directly; every other key, including the layout and button
            // fields, also goes into userInfo.
            if (key.equals("title") || key.equals("text")) {
                continue;
            }
            userInfo.put(key, entry.getValue());
        }

        if (receiverMeta != null && notNull(title) && notNull(text) && notNull(tokenId)) {
            LOG.debug("Notification: Push notification validated successfully.");
            try {
                // Errors such as an unknown launch activity class are logged and swallowed, so one
                // bad message does not crash the service.
                scheduleNotification(context, receiverMeta, title, text, tokenId, smallLayoutId, bigLayoutId, buttonText, userInfo);
            } catch (Exception e) {
                LOG.error(e.toString());
            }
        } else {
            // Reached when the meta-data is missing or when the title, text or message id is null
            // or empty.
            LOG.error("receiverMeta is null");
        }
    }

    @Override
    public void onNewToken(String token) {
        Context context = getApplicationContext();
        boolean hasFirebaseApp = (AndroidNotificationsSdk.getFirebaseApp(context) != null);
        LOG.debug("Notification: Has FirebaseApp in FirebaseIdService: " + Boolean.toString(hasFirebaseApp));
        if (hasFirebaseApp) {
            LOG.debug("Notification: Firebase onNewToken: " + token);
            // The token goes out as the TOKEN_ID extra of a broadcast with this action; nothing is
            // sent when no FirebaseApp is available.
            Intent intent = new Intent("TOKEN_ID_INTENT_FILTER");
            intent.putExtra("TOKEN_ID", token);
            context.sendBroadcast(intent);
        }
    }
}
