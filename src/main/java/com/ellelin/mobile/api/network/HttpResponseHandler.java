package com.ellelin.mobile.api.network;

import com.ellelin.mobile.api.network.errors.NetworkError;

/**
 * Listener interface for HTTP response events.
 */
public interface HttpResponseHandler {
	/**
	 * Receives a response object; request errors go to onFailed instead.
	 */
	void handle (HttpResponse response);
	/**
	 * @param error contains details about request error.
	 */
	void onFailed (NetworkError error);
}
