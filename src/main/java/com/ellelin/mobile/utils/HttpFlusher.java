/*
 * Sends sampler records over HTTP. Each flush wraps the record in a JSON object whose session
 * label is a timestamp plus either the user name or a random id, both fixed once per class load.
 * The request goes through the shared request executor, with this object as handler. Responses are
 * ignored and failures are only logged.
 */
package com.ellelin.mobile.utils;

import android.util.Log;

import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.network.RequestExecutor;
import com.ellelin.mobile.api.network.HttpMethodType;
import com.ellelin.mobile.api.network.HttpRequest;
import com.ellelin.mobile.api.network.HttpResponse;
import com.ellelin.mobile.api.network.HttpResponseHandler;
import com.ellelin.mobile.api.network.errors.NetworkError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class HttpFlusher implements JavaSampler.Flusher, HttpResponseHandler {
    private static String uuid = UUID.randomUUID().toString();
    private static String date = new SimpleDateFormat("yyyy-MM-dd_HH.mm").format(new Date());
    private final RequestExecutor requestExecutor = AndroidModules.getRequestExecutor();
    private String user;

    public HttpFlusher(String user) {
        this.user = user;
    }

    /**
     * An empty user is replaced by getUser(), which returns "" here, so the session uses the
     * random id unless getUser is overridden.
     */
    private void checkUser() {
        if (user.isEmpty()) {
            user = getUser();
        }
    }

    public String getUser() {
        return "";
    }

    @Override
    public void flush(String record) {

        checkUser();
        HttpRequest request = new HttpRequest(HttpMethodType.POST);
        // The record is inserted unquoted, so it must already be valid JSON, such as the object
        // JavaSampler produces.
        String content = "{ \"session\": \"" + date + "-" + ((user.isEmpty()) ? uuid : user) + "\", \"record\":" + record + "}";
        request.setContent(content.getBytes());
        request.setUrl("http://telemetry-host.example/mobile-telemetry");
        requestExecutor.execute(request, this);

    }

    @Override
    public void handle(HttpResponse response) {

    }

    @Override
    public void onFailed(NetworkError error) {
        Log.d("engine", error.type.toString() + " - " + error.errorDescription);
    }
}
