/*
 * GET request for the playable ads list that carries its own response handler, which parses the
 * body and reports to a RequestListener. The caller sends the request with getHttpResponseHandler
 * as the handler. Network failures and parse failures both end in onFailed, which logs the HTTP
 * code when there is one and then calls the listener's onFailed.
 */
package com.ellelin.mobile.api.advertising.playable;

import com.ellelin.mobile.app.Log;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.errors.HttpNetworkError;
import com.ellelin.mobile.network.errors.NetworkError;
import com.ellelin.mobile.network.errors.NetworkErrorType;
import com.ellelin.mobile.utils.time.Time;

public final class PlayableAdsListRequest extends HttpRequest {
    private final ResponseHandler handler;

    public PlayableAdsListRequest(String url, RequestListener listener) {
        super("GET");
        this.handler = new ResponseHandler(listener);
        // The URL becomes url?timestamp=N, where N is the Time.now() value at construction.
        setUrl(String.format("%s?timestamp=%d", url, Time.now()));
    }

    public HttpResponseHandler getHttpResponseHandler() {
        return handler;
    }

    private static final class ResponseHandler implements HttpResponseHandler {
        private final RequestListener listener;

        public ResponseHandler(RequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void handle(HttpResponse response) {
            try {
                // An exception from parsing, or from the listener's own onSuccess, is routed to
                // onFailed as an unspecified error.
                listener.onSuccess(PlayableAdsList.read(new String(response.getResult())));
            } catch (Exception ex) {
                ex.printStackTrace();
                onFailed(new NetworkError(NetworkErrorType.UNSPECIFIED_ERROR, ex.getMessage()));
            }
        }

        @Override
        public void onFailed(NetworkError reason) {
            // -1 is logged when the error carries no HTTP code.
            int code = -1;
            if (reason instanceof HttpNetworkError) {
                code = ((HttpNetworkError)reason).errorCode;
            }
            Log.forClass(ResponseHandler.class).error("Playable list request failed. ErrorCode: " + code + ", ErrorMessage: " + reason.errorDescription);
            // listener must not be null; the controller always passes its own wrapper.
            listener.onFailed();
        }
    }

    public interface RequestListener {
        void onSuccess(PlayableAdsList list);
        void onFailed();
    }
}
