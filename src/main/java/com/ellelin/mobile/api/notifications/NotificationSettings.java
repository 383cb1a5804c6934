/*
 * Answers notification setting queries from the state of the app's one channel,
 * NOTIFICATION_CHANNEL_ID, plus system-wide switches. Each answer is delivered synchronously
 * through the handler passed in. A channel that has not been created yields NOT_SUPPORTED, or
 * NOT_DETERMINED for authorization. Critical alerts and previews always get fixed answers.
 * getNotificationChannel exists from API level 26 onward, so these channel reads need that level.
 */
package com.ellelin.mobile.api.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

class NotificationSettings {
    private final static Log LOG = AndroidLog.forClass(NotificationSettings.class);
    private Context context;
    private NotificationManager notificationManager;

    NotificationSettings(final Context activityContext, final NotificationManager nm) {
        context = activityContext;
        notificationManager = nm;
    }

    void getNotificationAlertSetting(SettingCompletionHandler handler) {
        final NotificationChannel channel = notificationManager.getNotificationChannel(AndroidNotificationsConsts.NOTIFICATION_CHANNEL_ID);

        if (channel != null) {
            // Alerts count as enabled only at IMPORTANCE_HIGH (4) or above. A channel at
            // IMPORTANCE_DEFAULT (3) reports DISABLED even though it still makes sound.
            if (channel.getImportance() >= NotificationManager.IMPORTANCE_HIGH) {
                handler.handleSettingStatus(NotificationStatus.ENABLED);
            } else {
                handler.handleSettingStatus(NotificationStatus.DISABLED);
            }
        } else {
            handler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
        }
    }

    public void getNotificationAuthorizationStatus(AuthorizationStatusCompletionHandler handler) {
        // The app-wide switch is checked first; when it is off, the result is DENIED whatever the
        // channel says.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            final NotificationChannel channel = notificationManager.getNotificationChannel(AndroidNotificationsConsts.NOTIFICATION_CHANNEL_ID);

            if (channel != null) {
                // Only IMPORTANCE_NONE counts as a denied channel; LOW or MIN still report
                // AUTHORIZED.
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    handler.handleAuthorizationStatus(AuthorizationStatus.DEFAULT_CHANNEL_IS_DENIED);
                } else {
                    handler.handleAuthorizationStatus(AuthorizationStatus.AUTHORIZED);
                }
            } else {
                // Notifications are enabled for the app, but the channel has not been created yet.
                handler.handleAuthorizationStatus(AuthorizationStatus.NOT_DETERMINED);
            }
        } else {
            handler.handleAuthorizationStatus(AuthorizationStatus.DENIED);
        }
    }

    void getNotificationBadgeSetting(SettingCompletionHandler handler) {
        final NotificationChannel channel = notificationManager.getNotificationChannel(AndroidNotificationsConsts.NOTIFICATION_CHANNEL_ID);

        if (channel != null) {
            if (channel.canShowBadge()) {
                handler.handleSettingStatus(NotificationStatus.ENABLED);
            } else {
                handler.handleSettingStatus(NotificationStatus.DISABLED);
            }
        } else {
            handler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
        }
    }

    void getNotificationCriticalAlertSetting(SettingCompletionHandler handler) {
        handler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
    }

    void getNotificationPreviewsSetting(PreviewStatusCompletionHandler handler) {
        handler.handlePreviewStatus(NotificationPreviewsStatus.UNKNOWN);
    }

    void getNotificationSoundSetting(SettingCompletionHandler handler) {
        try {
            // Any non-zero zen_mode is reported as DO_NOT_DISTURB before the ringer is consulted.
            // If the setting does not exist, the lookup is logged and the ringer check runs
            // instead.
            if (Settings.Global.getInt(context.getContentResolver(), "zen_mode") > 0) {
                handler.handleSettingStatus(NotificationStatus.DO_NOT_DISTURB);
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            LOG.debug("Get \"Do Not Disturb\" status exception: " + e.getMessage());
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Silent or vibrate ringer modes give ALL_SOUNDS_DISABLED without looking at the channel.
        if (AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode()) {
            final NotificationChannel channel = notificationManager.getNotificationChannel(AndroidNotificationsConsts.NOTIFICATION_CHANNEL_ID);

            if (channel != null) {
                // Sound needs IMPORTANCE_DEFAULT (3) or higher; a LOW (2) channel reports
                // DISABLED.
                if (channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT) {
                    handler.handleSettingStatus(NotificationStatus.ENABLED);
                } else {
                    handler.handleSettingStatus(NotificationStatus.DISABLED);
                }
            } else {
                handler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
            }
        } else {
            handler.handleSettingStatus(NotificationStatus.ALL_SOUNDS_DISABLED);
        }
    }
}
