/*
 * A multipart upload of a compressed log batch. The constructor adds the user id as a form field
 * and the raw bytes as a binary field. send closes the body and then hands the request to the
 * network API with a handler that ignores success and failure, so callers learn nothing of the
 * outcome.
 */
package com.ellelin.mobile.android;

import com.ellelin.mobile.android.network.MultipartRequest;
import com.ellelin.mobile.api.network.HttpResponse;
import com.ellelin.mobile.api.network.HttpResponseHandler;
import com.ellelin.mobile.api.network.errors.NetworkError;

import java.io.IOException;

public class ServerCompressedLogRequest extends MultipartRequest {

    private static final String COMPRESSED_LOG_PARAM = "compressedLog";
    private static final String USER_ID_PARAM = "userId";

    public ServerCompressedLogRequest(String userId, byte[] logContent) throws IOException {
        addFormField(USER_ID_PARAM, userId);
        addBinaryField(COMPRESSED_LOG_PARAM, logContent);
    }

    @Override
    public String getUrl() {
        return "https://game-server.example/game/log/compressed";
    }

    public void send() {
        // The body is closed before sending, so all fields must already have been added.
        super.closeBody();
        AndroidModules.getNetworkApi().sendHttpRequest(this, new HttpResponseHandler() {
            @Override
            public void handle(HttpResponse response) {
            }

            @Override
            public void onFailed(NetworkError e) {
            }
        });
    }
}
