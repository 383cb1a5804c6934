/*
 * Receives Firebase Cloud Messaging data messages and token refreshes and turns valid messages
 * into system notifications. onMessageReceived first lets FcmNotificationsApi.sendDataToHelpShift
 * claim a message, then drops messages carrying the uninstall-tracking key, then drops the rest
 * while the static muted flag is set. It then reads the small-icon id from this service's manifest
 * meta-data. When title, text and message id are all non-empty, it posts a notification that opens
 * the launch activity with the other data fields as JSON. onNewToken forwards each new token to
 * two receivers and broadcasts it inside the package for any waiting registration.
 */
package com.ellelin.mobile.api.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseRemoteMessagingService extends FirebaseMessagingService {
    private final static Log LOG = AndroidLog.forClass(FirebaseRemoteMessagingService.class);

    /**
     * Static so FcmNotificationsApi.muteReceiver can set it without a service instance; it is
     * shared by every instance in the process and starts false.
     */
    private static boolean muted = false;

    public static void muteReceiver(boolean value) {
        muted = value;
    }

    /**
     * True only for a non-null, non-empty string, so "" counts as missing.
     */
    private boolean notNull(String string) {
        return string != null && !string.isEmpty();
    }

    private void scheduleNotification(final Context context, final Bundle receiverMeta, final String title, final String message,
                                      final String messageID, final String smallLayoutId, final String bigLayoutId, final String buttonText,
                                      final Map<String, String> userInfo) throws ClassNotFoundException {
        // The notification id is derived from the message id. A message with the same id replaces
        // the earlier notification, as does any other id with the same hashCode.
        int notificationID = messageID.hashCode();

        LOG.debug("Notification: Creating pending intent.");
        // The activity class is resolved by name; a ClassNotFoundException propagates to the catch
        // in onMessageReceived, which logs it.
        Intent intent = new Intent(context, Class.forName(Utils.getLaunchActivityClassName(context)));

        if (userInfo != null && !userInfo.isEmpty()) {
            // The extras become a JSON object string under NOTIFICATION_INFO; an empty map adds no
            // extra.
            intent.putExtra(AndroidNotificationsConsts.NOTIFICATION_INFO, new JSONObject(userInfo).toString());
        }

        // Using the notification id as the request code gives each notification its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when a PendingIntent with the
        // same code already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Resources res = context.getResources();
        String packageName = context.getPackageName();

        // getIdentifier returns 0 when no ic_launcher mipmap exists.
        int largeIcon = res.getIdentifier("ic_launcher", "mipmap", packageName);
        // Bundle.getInt returns 0 when the meta-data has no entry for this key.
        int smallIcon = receiverMeta.getInt(AndroidNotificationsConsts.ICON_RESOURCE_ID_KEY);

        LOG.debug("Notification: Creating notification.");

        // A null delete intent means dismissing a remote notification is not reported to
        // NotificationDismissedReceiver, unlike local ones.
        Notification notification = AndroidNotification.create(context, notificationID, smallIcon, largeIcon, smallLayoutId, bigLayoutId, buttonText, title, message, pendingIntent, System.currentTimeMillis(), null);
        // Reposting under the same id updates the notification without sounding or vibrating
        // again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, notification);

        LOG.debug("Notification: NotificationService invoked.");
    }

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        String messageID = msg.getMessageId();
        Map<String, String> data = msg.getData();

        // This check and the uninstall-tracking check both run before the muted check, so those
        // messages are handled even while muted.
        if (FcmNotificationsApi.sendDataToHelpShift(getApplicationContext(), data)) {
            return;
        }

        if (msg.getData().containsKey("af-uinstall-tracking")) {
            return;
        }

        LOG.debug("Notification: FirebaseRemoteMessagingService onMessageReceived message: " + messageID);

        if (muted) {
            return;
        }

        final Context context = getApplicationContext();

        Bundle bundle;

        try {
            // Meta-data declared on this service's manifest entry supplies the small-icon id. If
            // the component is not found, the message is dropped silently.
            ComponentName componentName = new ComponentName(context, FirebaseRemoteMessagingService.class);
            PackageManager packageManager = context.getPackageManager();
            ServiceInfo serviceInfo = packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);

            bundle = serviceInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        // The user id is read only for logging.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String userId = prefs.getString("USER", null);

        LOG.debug("Notification: Firebase messageId: " + msg.getMessageId());
        LOG.debug("Notification: Firebase current user id: " + userId);
        LOG.debug("Notification: receiverMeta is null: " + Boolean.toString(bundle == null));

        String title = data.get("title");
        String text = data.get("text");
        String bigLayoutId = data.get("bigLayoutId");
        String smallLayoutId = data.get("smallLayoutId");
        String buttonText = data.get("buttonText");
        Map<String, String> userInfo = new HashMap<>();

        // Copies every entry except "title" and "text". For example, {title: "Hi", text: "Body",
        // campaign: "x", buttonText: "Go"} yields {campaign: "x", buttonText: "Go"}.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            if (!key.equals(NotificationsCommonConsts.NOTIFICATION_COMMON_TITLE) && !key.equals("text")) {
                userInfo.put(key, entry.getValue());
            }
        }


        // All four conditions must hold. The same log line is written whichever one fails,
        // including a missing title, text or message id.
        if (bundle != null && notNull(title) && notNull(text) && notNull(messageID)) {
            LOG.debug("Notification: Push notification validated successfully.");
            try {
                scheduleNotification(context, bundle, title, text, messageID, smallLayoutId, bigLayoutId, buttonText, userInfo);
            } catch (Exception e) {
                LOG.error(e.toString());
            }
        } else {
            LOG.error("receiverMeta is null");
        }
    }

    @Override
    public void onNewToken(@NonNull String newToken) {
        // Both forwards run on every token refresh, before and regardless of the Firebase app
        // check below.
        FcmNotificationsApi.sendTokenToHelpShift(getApplicationContext(), newToken);
        FcmNotificationsApi.sendTokenToAppsFlyer(getApplicationContext(), newToken);

        final Context context = getApplicationContext();
        FirebaseApp fbApp = FcmNotificationsApi.getFirebaseApp(context);

        LOG.debug("Notification: Has FirebaseApp in FirebaseIdService: " + (fbApp != null));
        if (fbApp != null) {
            LOG.debug("Notification: Firebase onNewToken: " + newToken);

            Intent intent = new Intent(AndroidNotificationsConsts.TOKEN_ID_INTENT_FILTER);
            // setPackage restricts delivery to this app. Receivers registered for
            // TOKEN_ID_INTENT_FILTER, such as the fallback in
            // FcmNotificationsApi.registerForRemoteNotifications, get the token under TOKEN_ID.
            intent.setPackage(context.getPackageName());
            intent.putExtra(AndroidNotificationsConsts.TOKEN_ID, newToken);
            context.sendBroadcast(intent);
        }
    }
}
