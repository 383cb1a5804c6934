package com.ellelin.mobile.api.notifications;

/**
 * Notification previews setting, reported to native code by ordinal. Android has no such setting,
 * so only UNKNOWN is reported.
 */
public enum NotificationPreviewsStatus {
    UNKNOWN
}
