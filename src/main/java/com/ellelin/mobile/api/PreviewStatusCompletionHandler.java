/*
 * Receives a notification previews status from a settings query.
 */
package com.ellelin.mobile.api;

public interface PreviewStatusCompletionHandler {
    void handlePreviewStatus(NotificationPreviewsStatus status);
};
