package com.ellelin.mobile.api.notifications;

/**
 * State of one notification setting, reported to native code by ordinal, so the declaration order
 * is part of the format.
 */
public enum NotificationStatus {
    ENABLED,
    DISABLED,
    NOT_SUPPORTED,
    DO_NOT_DISTURB,
    ALL_SOUNDS_DISABLED
}
