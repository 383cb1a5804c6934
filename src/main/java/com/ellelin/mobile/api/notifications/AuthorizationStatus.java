package com.ellelin.mobile.api.notifications;

/**
 * Notification authorization reported to native code by ordinal, so the declaration order is part
 * of the format. The shared constants keep the order of the engine's tracking AuthorizationStatus
 * (DENIED, AUTHORIZED, NOT_DETERMINED); the Android channel case follows them.
 */
public enum AuthorizationStatus {
    DENIED,
    AUTHORIZED,
    NOT_DETERMINED,
    DEFAULT_CHANNEL_IS_DENIED
}
