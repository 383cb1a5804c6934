/*
 * Receives the outcome of a host lookup: an IP string or an error message.
 */
package com.ellelin.mobile.api.network;

public interface HostDNSResolverListener {
	void onResolved(String ip);
	void onFailed(String error);
}
