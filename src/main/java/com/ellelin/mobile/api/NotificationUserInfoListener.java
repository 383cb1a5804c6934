/*
 * Receives a notification's user info as string key-value pairs.
 */
package com.ellelin.mobile.api;

import java.util.Map;

public interface NotificationUserInfoListener {
    void onSuccess(Map<String, String> userInfo);
}
