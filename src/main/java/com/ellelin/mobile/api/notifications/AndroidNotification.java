/*
 * Holds one local notification (id, time in milliseconds, title, message, icon name and optional
 * user info) and turns it into an alarm that broadcasts to NotificationReceiver at that time.
 * schedule packs the fields into intent extras and sets the alarm. The instance cancel rebuilds a
 * matching PendingIntent to remove that alarm, and both take their request code from
 * getBroadcastId. The static create builds the Notification to be shown from given icon and layout
 * resources, texts and intents.
 */
package com.ellelin.mobile.api.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.json.JSONObject;

public class AndroidNotification {

    private final static Log LOG = AndroidLog.forClass(AndroidNotification.class);

    private final int uid;
    /**
     * Epoch time in milliseconds at which the alarm fires.
     */
    private final long time;

    @NonNull
    private final String icon;
    @NonNull
    private final String title;
    @NonNull
    private final String message;
    /**
     * schedule removes the layout and button keys from this map, so scheduling changes it.
     */
    @Nullable
    private final Map<String, String> userInfo;

    AndroidNotification(int uid, long time, @NonNull String title, @NonNull String message, @NonNull String icon) {
        this(uid, time, title, message, icon, null);
    }

    AndroidNotification(int uid, long time, @NonNull String title, @NonNull String message,
                        @NonNull String icon, @Nullable Map<String, String> userInfo) {
        this.uid = uid;
        this.time = time;
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.userInfo = userInfo;
    }

    static Notification create(Context context, int id, int smallIcon, int largeIcon, String smallLayoutId,
                               String bigLayoutId, String bigLayoutButtonText,
                               String title, String text, PendingIntent pendingIntent, long time, @Nullable PendingIntent deletePendingIntent) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(time);
        // The hour of the notification time, in the device time zone, picks the defaults: from
        // 8:00 up to 21:59 it uses sound, vibration and lights, otherwise lights only. For
        // example, a time of 22:15 gives hour 22 and a notification with lights only.
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, AndroidNotificationsConsts.NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(hour >= 8 && hour < 22 ? NotificationCompat.DEFAULT_ALL : NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);

        if (deletePendingIntent != null) {
            notificationBuilder.setDeleteIntent(deletePendingIntent);
        }

        // A custom view is set only when the name is non-empty and resolves to a layout resource;
        // otherwise the standard title and text view is used.
        if (smallLayoutId != null && !smallLayoutId.isEmpty() && context.getResources().getIdentifier(smallLayoutId, "layout", context.getPackageName())!= 0) {
            notificationBuilder.setCustomContentView(loadCustomLayout(context, smallLayoutId, null, title,text));
        }

        if (bigLayoutId != null && !bigLayoutId.isEmpty() && context.getResources().getIdentifier(bigLayoutId, "layout", context.getPackageName())!= 0) {
            notificationBuilder.setCustomBigContentView(loadCustomLayout(context, bigLayoutId, bigLayoutButtonText,title,text));
        }

        // A value of 0 means no large icon.
        if (largeIcon != 0) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }

        return notificationBuilder.build();
    }

    @NonNull
    private PendingIntent generatePendingIntent(Context context, Intent intent) {
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with the same
        // request code, so scheduling again with the same id and time updates the alarm instead of
        // adding a second one.
        return PendingIntent.getBroadcast(context, getBroadcastId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static RemoteViews loadCustomLayout(Context context, String layoutId, String buttonText, String title,String text){
        // Text views are found by the resource ids named title, text and buttonText. Each is
        // filled only for a non-empty value, so missing values leave the layout's own text.
        int customLayoutId = context.getResources().getIdentifier(layoutId, "layout", context.getPackageName());
        RemoteViews view = new RemoteViews(context.getPackageName(), customLayoutId);
        if(title != null && !title.isEmpty()){
            view.setTextViewText(context.getResources().getIdentifier("title", "id", view.getPackage()), title);
        }
        if(text != null && !text.isEmpty()){
            view.setTextViewText(context.getResources().getIdentifier("text", "id", view.getPackage()), text);
        }
        if(buttonText != null && !buttonText.isEmpty()){
            view.setTextViewText(context.getResources().getIdentifier("buttonText", "id", view.getPackage()), buttonText);
        }
        return view;
    }

    /**
     * The intent matches on its component and on the request code from getBroadcastId, so this
     * finds the alarm only when time and uid are the ones it was scheduled with.
     */
    void cancel(Context context) {
        final Intent intent = new Intent(context, NotificationReceiver.class);

        final PendingIntent pendingIntent = generatePendingIntent(context, intent);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
        LOG.debug("Notification [ " + this.toString() + " ] canceled.");
    }

    int getBroadcastId() {
        // Shifts time left by 8 bits, adds uid and keeps the low 32 bits. For example, time 1000
        // and uid 5 give 256000 + 5 = 256005.
        return  (int) ((time << 8) + uid);
    }

    @NonNull
    String getIcon() {
        return icon;
    }

    @NonNull
    String getMessage() {
        return message;
    }

    long getTime() {
        return time;
    }

    @NonNull
    String getTitle() {
        return title;
    }

    int getUid() {
        return uid;
    }

    @Nullable
    Map<String, String> getUserInfo() {
        return userInfo;
    }

    boolean isExpired() {
        // True once the current wall-clock time in milliseconds is past the alarm time.
        return System.currentTimeMillis() > time;
    }

    void schedule(Context context) {
        final Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra(AndroidNotificationsConsts.NOTIFICATION_ID, uid);
        intent.putExtra(AndroidNotificationsConsts.NOTIFICATION_TIME, time);
        intent.putExtra(AndroidNotificationsConsts.NOTIFICATION_TITLE, title);
        intent.putExtra(AndroidNotificationsConsts.NOTIFICATION_MESSAGE, message);
        intent.putExtra(AndroidNotificationsConsts.NOTIFICATION_ICON, icon);
        intent.putExtra(AndroidNotificationsConsts.ACTIVITY_CLASS, context.getClass().getName());

        if (userInfo != null) {
            // The layout ids and button text move to their own extras and are removed from the map
            // first, so the JSON payload holds only the remaining entries.
            intent.putExtra(AndroidNotificationsConsts.NOTIFICATION_BIG_LAYOUT_ID, userInfo.remove(AndroidNotificationsConsts.BIG_LAYOUT_ID_KEY));
            intent.putExtra(AndroidNotificationsConsts.NOTIFICATION_SMALL_LAYOUT_ID, userInfo.remove(AndroidNotificationsConsts.SMALL_LAYOUT_ID_KEY));
            intent.putExtra(AndroidNotificationsConsts.NOTIFICATION_BUTTON_TEXT, userInfo.remove(AndroidNotificationsConsts.BUTTON_TEXT_KEY));
            intent.putExtra(AndroidNotificationsConsts.NOTIFICATION_INFO, new JSONObject(userInfo).toString());
        }

        final PendingIntent pendingIntent = generatePendingIntent(context, intent);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device; the alarm is delivered when the
        // device is next awake.
        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
        LOG.debug("Notification [ " + this.toString() + " ] scheduled.");
    }

    @Override
    @NonNull
    public String toString() {
        return  "uid=" + uid +
                ", time=" + time +
                ", icon=" + icon +
                ", title=" + title +
                ", message=" + message +
                ", date=" + new Date(time);
    }

    /**
     * Looks up, without creating one, a pending intent for NotificationReceiver whose request code
     * is the given uid. When none exists, nothing is cancelled.
     */
    static void cancel(Context context, int uid) {
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, uid,
                new Intent(context, NotificationReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel(pendingIntent);
            LOG.debug("Notification [ " + uid + " ] canceled.");
        }
    }
}
