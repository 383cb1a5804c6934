/*
 * Single-method callback that receives a NotificationPreviewsStatus value.
 */
package com.ellelin.mobile.api.notifications;

public interface PreviewStatusCompletionHandler {
    void handlePreviewStatus(NotificationPreviewsStatus previewStatus);
}
