/*
 * Callback for one unread-count request: it receives either the count or an error.
 */
package com.ellelin.mobile.api.helpshift;

public interface HelpShiftNotificationHandler {
    void handleNotificationCountUpdate(int count);

    void handleNotificationError();
}
