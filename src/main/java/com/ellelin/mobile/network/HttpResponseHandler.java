/*
 * Callback for an HTTP request: handle gets the response and onFailed gets a NetworkError.
 */
package com.ellelin.mobile.network;

import com.ellelin.mobile.api.network.HttpResponse;
import com.ellelin.mobile.network.errors.NetworkError;

public interface HttpResponseHandler {

    void handle(HttpResponse response);

    void onFailed(NetworkError error);
}
