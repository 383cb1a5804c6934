/*
 * Error codes passed to registration listeners; FcmNotificationsApi reports REGISTRATION_ERROR for
 * each failure to obtain a token.
 */
package com.ellelin.mobile.api.notifications;

public enum NotificationsError {
    NOTIFICATIONS_DECLINED,
    REGISTRATION_ERROR,
    NOT_ALLOWED,
    INVALID_URL,
    UNRECOGNIZED_TYPE,
    INVALID_FILE_SIZE,
    NOT_IN_DATA_STORE,
    MOVE_FAILED,
    ATTACHMENT_CORRUPT,
    INVALID_NO_DATE,
    INVALID_NO_CONTENT,
    PROVIDING_OBJECT_NOT_ALLOWED,
    CONTENT_PROVIDING_INVALID,
    BADGE_INPUT_INVALID,
    NOTIFICATION_PLANNING_ERROR,
    UNKNOWN
}
