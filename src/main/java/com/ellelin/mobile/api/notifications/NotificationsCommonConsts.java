/*
 * String keys naming notification fields such as id, title, message, time, icon and layout ids.
 * FirebaseRemoteMessagingService compares incoming data keys against NOTIFICATION_COMMON_TITLE to
 * keep the title out of the user info map.
 */
package com.ellelin.mobile.api.notifications;

public interface NotificationsCommonConsts {
    String NOTIFICATION_COMMON_ID = "id";
    String NOTIFICATION_COMMON_TITLE = "title";
    String NOTIFICATION_COMMON_MESSAGE = "message";
    String NOTIFICATION_COMMON_BUTTON_TEXT = "buttonText";
    String NOTIFICATION_COMMON_TIME = "time";
    String NOTIFICATION_COMMON_SMALL_LAYOUT_ID = "smallLayoutId";
    String NOTIFICATION_COMMON_BIG_LAYOUT_ID = "bigLayoutId";
    String NOTIFICATION_COMMON_ICON = "icon";

    String NOTIFICATION_UWP_LAUNCH_ATTRIBUTE = "action";
    String NOTIFICATION_UWP_BACKGROUND_IMAGE_NAME = "backgroundImageName";
}
