/*
 * Callback interface that receives an AuthorizationStatus result from a NotificationsProtocol
 * query.
 */
package com.ellelin.mobile.api;

public interface AuthorizationStatusCompletionHandler {
    void handleAuthorizationStatus(AuthorizationStatus authorizationStatus);
}
