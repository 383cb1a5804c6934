/*
 * Names shared across the notifications code: keys read from the user info map, names of the
 * intent extras written when a local notification is scheduled and read when it is opened, and the
 * notification channel id and name.
 */
package com.ellelin.mobile.api.notifications;

public final class AndroidNotificationsConsts {

    static final String ACTIVITY_CLASS = "activity-class";
    static final String ICON_RESOURCE_ID_KEY = "com.ellelin.mobile.android.ICON_RESOURCE_ID";
    static final String TITLE_KEY = "title";
    static final String MESSAGE_KEY = "text";
    static final String MAIN_ACTIVITY_KEY = "com.ellelin.mobile.android.MAIN_ACTIVITY";
    /**
     * User info map keys that schedule removes from the map and moves into their own intent
     * extras, so they never reach the JSON payload.
     */
    static final String BIG_LAYOUT_ID_KEY = "bigLayoutId";
    static final String SMALL_LAYOUT_ID_KEY = "smallLayoutId";
    static final String BUTTON_TEXT_KEY = "buttonText";
    /**
     * Shared by the channel created in onCreate and by every notification built by create.
     */
    static final String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";
    static final String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL";

    /**
     * Extra names written by AndroidNotification.schedule. NOTIFICATION_INFO, NOTIFICATION_ID and
     * NOTIFICATION_IS_LOCAL are also read back in handleIntent.
     */
    static final String NOTIFICATION_ID      = "notification-id";
    static final String NOTIFICATION_ICON    = "notification-icon";
    static final String NOTIFICATION_TITLE   = "notification-title";
    static final String NOTIFICATION_MESSAGE = "notification-message";
    static final String NOTIFICATION_TIME    = "notification-time";

    static final String NOTIFICATION_INFO    = "notification-user-info";
    static final String NOTIFICATION_BIG_LAYOUT_ID = "notification-big-layout-id";
    static final String NOTIFICATION_SMALL_LAYOUT_ID = "notification-small-layout-id";
    static final String NOTIFICATION_BUTTON_TEXT = "notification-button-text";
    static final String NOTIFICATION_IS_LOCAL = "notification-is-local";

    public static final String TOKEN_ID = "TOKEN_ID";
    public static final String TOKEN_ID_INTENT_FILTER = "TOKEN_ID_INTENT_FILTER";
}
