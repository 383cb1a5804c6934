/*
 * Callback receiving a notification's user info as a string-to-string map.
 */
package com.ellelin.mobile.api.notifications;

import java.util.Map;

public interface NotificationUserInfoListener {

    void onSuccess(final Map<String, String> userInfo);
}
