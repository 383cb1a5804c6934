/*
 * Callback contract that receives an AuthorizationStatus; the bridge implements it natively.
 */
package com.ellelin.mobile.api.notifications;

public interface AuthorizationStatusCompletionHandler {
	void handleAuthorizationStatus(AuthorizationStatus status);
}
