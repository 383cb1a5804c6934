/*
 * Holds the fixed string keys for notification fields: id, title, message, time, icon, button
 * text, and small and big layout IDs, so code referring to them shares one spelling.
 */
package com.ellelin.mobile.api;

public final class NotificationsCommonConsts {
    public static final String NOTIFICATION_COMMON_ID = "id";
    public static final String NOTIFICATION_COMMON_TITLE = "title";
    public static final String NOTIFICATION_COMMON_MESSAGE = "message";
    public static final String NOTIFICATION_COMMON_TIME = "time";
    public static final String NOTIFICATION_COMMON_ICON = "icon";
    public static final String NOTIFICATION_COMMON_BUTTON_TEXT = "buttonText";
    public static final String NOTIFICATION_COMMON_SMALL_LAYOUT_ID = "smallLayoutId";
    public static final String NOTIFICATION_COMMON_BIG_LAYOUT_ID = "bigLayoutId";

}
