package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's LinkGenerator. It asks no server for a short link: it builds
 * the long OneLink invite link on the device from the app's invite OneLink id, the user's
 * AppsFlyer UID and the added parameters, and answers the listener once on the main thread; with
 * no invite OneLink id set it answers an error.
 */
public class LinkGenerator {
    private final Map<String, String> parameters = new LinkedHashMap<>();

    LinkGenerator() {
    }

    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public void generateLink(Context context, ResponseListener listener) {
        String oneLinkId = AppsFlyerLib.getInstance().getAppInviteOneLinkId();
        Handler main = new Handler(Looper.getMainLooper());
        if (oneLinkId == null || oneLinkId.isEmpty()) {
            main.post(() -> listener.onResponseError("No app invite OneLink id set"));
            return;
        }
        Uri.Builder link = new Uri.Builder().scheme("https").authority("app.onelink.me").appendPath(oneLinkId)
                .appendQueryParameter("pid", "af_app_invites")
                .appendQueryParameter("af_referrer_uid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            link.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        String url = link.build().toString();
        main.post(() -> listener.onResponse(url));
    }
}
