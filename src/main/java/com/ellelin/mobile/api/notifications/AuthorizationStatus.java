package com.ellelin.mobile.api.notifications;

/**
 * Notification authorization reported to native code by ordinal, so the declaration order is part
 * of the format.
 */
public enum AuthorizationStatus {
    AUTHORIZED,
    DENIED,
    NOT_DETERMINED,
    DEFAULT_CHANNEL_IS_DENIED
}
