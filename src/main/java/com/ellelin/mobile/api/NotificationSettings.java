/*
 * Answers notification-setting queries by reading Android system state and reporting one status
 * value through a callback. The sound check reads the global zen_mode setting, then the ringer
 * mode from AudioManager, then the channel with ID "NOTIFICATION_CHANNEL_ID". The authorization,
 * badge and alert checks read app-level enablement or that same channel. Each query calls its
 * handler once, synchronously, before returning. Previews and critical alerts are not read from
 * the system and report fixed values.
 */
package com.ellelin.mobile.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

class NotificationSettings {
    /**
     * Used for the content resolver, the audio service and NotificationManagerCompat; set once by
     * the constructor.
     */
    private Context context;

    private static final Log LOG = AndroidLog.forClass(NotificationSettings.class);

    NotificationSettings(Context context, NotificationManager notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    /**
     * Source of the notification channel that the Android O and later branches inspect.
     */
    private NotificationManager notificationManager;

    /**
     * Checks run in order of precedence: Do Not Disturb first, then ringer mode, then channel
     * importance. The first check that decides the status stops the rest.
     */
    void getNotificationSoundSetting(SettingCompletionHandler completionHandler) {
        // check system "Do Not Disturb" mode status
        boolean silentMode = false;

        try {
            // Any zen_mode value above zero counts as Do Not Disturb; zero or a missing setting
            // leaves silentMode false.
            if (Settings.Global.getInt(context.getContentResolver(), "zen_mode") > 0) {
                silentMode = true;
            }
        }
        catch (Settings.SettingNotFoundException e) {
            // A missing setting is only logged, so the check falls through to the ringer-mode
            // test.
            LOG.debug("Get \"Do Not Disturb\" status exception: "+e.getMessage());
        }

        if (silentMode) {
            completionHandler.handleSettingStatus(NotificationStatus.DO_NOT_DISTURB);
            return;
        }

        // check system sound mode status
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes both fail this test and report ALL_SOUNDS_DISABLED.
        if (AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode()) {
            // check default notification channel status
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID");
                if (channel != null) {
                    // IMPORTANCE_DEFAULT and above make sound, so a channel lowered to
                    // IMPORTANCE_LOW reports DISABLED.
                    if (channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT) {
                        completionHandler.handleSettingStatus(NotificationStatus.ENABLED);
                    }
                    else {
                        completionHandler.handleSettingStatus(NotificationStatus.DISABLED);
                    }
                }
                else {
                    // Without the channel there is no importance to read, so the status is
                    // NOT_SUPPORTED rather than DISABLED.
                    completionHandler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
                }
            }
            else {
                // Below Android O there are no channels, so a normal ringer mode alone counts as
                // enabled.
                completionHandler.handleSettingStatus(NotificationStatus.ENABLED);
            }
        }
        else {
            completionHandler.handleSettingStatus(NotificationStatus.ALL_SOUNDS_DISABLED);
        }
    }

    /**
     * App-wide enablement decides first; on O and later a blocked default channel is reported
     * separately from the whole app being blocked.
     */
    public void getNotificationAuthorizationStatus(AuthorizationStatusCompletionHandler completionHandler) {
        // check notification enabled for an app
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            // check default notification channel status
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID");
                if (channel != null) {
                    // Only IMPORTANCE_NONE counts as denied; any other importance, even low, gives
                    // AUTHORIZED.
                    if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        completionHandler.handleAuthorizationStatus(AuthorizationStatus.DEFAULT_CHANNEL_IS_DENIED);
                    }
                    else {
                        completionHandler.handleAuthorizationStatus(AuthorizationStatus.AUTHORIZED);
                    }
                }
                else {
                    // A missing channel on O and later means its state cannot be known yet.
                    completionHandler.handleAuthorizationStatus(AuthorizationStatus.NOT_DETERMINED);
                }
            }
            else {
                completionHandler.handleAuthorizationStatus(AuthorizationStatus.AUTHORIZED);
            }
        }
        else {
            completionHandler.handleAuthorizationStatus(AuthorizationStatus.DENIED);
        }
    }

    /**
     * Reads the channel's badge flag; before O there is no badge state to read, so that branch
     * reports NOT_SUPPORTED.
     */
    void getNotificationBadgeSetting(SettingCompletionHandler completionHandler) {
        // default notification channel status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID");
            if (channel != null) {
                if (channel.canShowBadge()) {
                    completionHandler.handleSettingStatus(NotificationStatus.ENABLED);
                }
                else {
                    completionHandler.handleSettingStatus(NotificationStatus.DISABLED);
                }
            }
            else {
                completionHandler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
            }
        }
        else {
            completionHandler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
        }
    }

    void getNotificationAlertSetting(SettingCompletionHandler completionHandler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID");
            if (channel != null) {
                // Only IMPORTANCE_HIGH and higher count as alerts.
                if (channel.getImportance() >= NotificationManager.IMPORTANCE_HIGH) {
                    completionHandler.handleSettingStatus(NotificationStatus.ENABLED);
                }
                else {
                    completionHandler.handleSettingStatus(NotificationStatus.DISABLED);
                }
            }
            else {
                completionHandler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
            }
        }
        else {
            // Unlike the badge check, the pre-O case here reports DISABLED rather than
            // NOT_SUPPORTED.
            completionHandler.handleSettingStatus(NotificationStatus.DISABLED);
        }
    }

    void getNotificationPreviewsSetting(PreviewStatusCompletionHandler previewStatusCompletionHandler) {
        previewStatusCompletionHandler.handlePreviewStatus(NotificationPreviewsStatus.UNKNOWN);
    }

    void getNotificationCriticalAlertSetting(SettingCompletionHandler completionHandler) {
        completionHandler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
    }
}
