/*
 * Called once per request with the app instance ID, or with null on failure.
 */
package com.ellelin.mobile.api.firebase;

public interface AppInstanceIdListener {
	void onAppInstanceIdReceived(String appInstanceId);
}
