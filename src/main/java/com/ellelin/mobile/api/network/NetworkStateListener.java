/*
 * Told true or false when network connectivity changes.
 */
package com.ellelin.mobile.api.network;

public interface NetworkStateListener {
	 void onConnectivityStatusChanged (boolean connected);
}
