/*
 * Holds the Facebook callback state: one deep-link listener, one pending login listener and a list
 * of profile listeners. Deep links arrive either as new intents or as deferred app-link data, and
 * only links whose host is exactly facebook.com are accepted. While no deep-link listener is set,
 * the latest link of each kind is parked and replayed when setDeepLinkListener is called.
 * Deep-link and profile callbacks are posted through RenderingThreadRunner instead of running on
 * the calling thread.
 */
package com.ellelin.mobile.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.applinks.AppLinkData;
import com.ellelin.mobile.android.NewIntentListener;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FacebookListenersHandler implements NewIntentListener {
    private static final String DEEP_LINK_HOST = "facebook.com";

    private AppLinkData appLink;
    private DeepLinkListener deepLinkListener;
    private Uri deepLinkUri;
    private LoginListener loginListener;
    private final List<ProfileListener> profileListeners = new ArrayList<ProfileListener>();

    private Map<String, String> getQueryParamsFromUri(Uri uri) {
        Map<String, String> queryParams = new HashMap<String, String>();
        for (String paramName : uri.getQueryParameterNames()) {
            queryParams.put(paramName, uri.getQueryParameter(paramName));
        }
        return queryParams;
    }

    /**
     * Gives listeners at least "/": null or "" becomes "/", while "/a" stays "/a".
     */
    private String handlePath(String path) {
        return (path == null || path.length() <= 0) ? "/" : path;
    }

    private boolean isValidHost(String host) {
        return host != null && host.equals(DEEP_LINK_HOST);
    }

    private synchronized void sendAppLinkData(final AppLinkData deepLink) {
        final Uri uri = deepLink.getTargetUri();
        if (uri == null || !isValidHost(uri.getHost())) {
            return;
        }
        // Copied to a local so the posted Runnable keeps this listener even if
        // removeDeepLinkListener runs before it executes.
        final DeepLinkListener listener = deepLinkListener;
        if (listener != null) {
            (new RenderingThreadRunner()).run(new Runnable() {
                @Override
                public void run() {
                    listener.onFetchDeferredDeepLink(uri.getScheme(), uri.getHost(), FacebookListenersHandler.this.handlePath(uri.getPath()), getQueryParamsFromUri(uri));
                }
            });
        } else {
            // Only the most recent deferred link is kept; a second one arriving before a listener
            // is set replaces the first.
            appLink = deepLink;
        }
    }

    private void sendDeepLink(final Uri uri) {
        if (!isValidHost(uri.getHost())) {
            return;
        }
        final DeepLinkListener listener = deepLinkListener;
        if (listener != null) {
            (new RenderingThreadRunner()).run(new Runnable() {
                @Override
                public void run() {
                    listener.onFetchDeepLink(uri.getScheme(), uri.getHost(), FacebookListenersHandler.this.handlePath(uri.getPath()), getQueryParamsFromUri(uri));
                }
            });
        } else {
            // Parked for setDeepLinkListener; as with appLink, a newer link overwrites an older
            // one.
            deepLinkUri = uri;
        }
    }

    void addProfileListener(ProfileListener listener) {
        profileListeners.add(listener);
    }

    void handleIntent(Intent intent) {
        Uri deepLinkUri = intent.getData();
        if (deepLinkUri != null) {
            sendDeepLink(deepLinkUri);
        }
    }

    void login(LoginListener listener) {
        // Only one login can be pending, so the previous listener is failed before it is replaced
        // rather than left waiting.
        if (loginListener != null) {
            loginListener.onFail();
        }
        loginListener = listener;
    }

    void logout() {
        if (loginListener != null) {
            loginListener.onFail();
        }
        loginListener = null;
    }

    void onLoginCancel() {
        if (loginListener != null) {
            loginListener.onFail();
        }
        loginListener = null;
    }

    void onLoginError() {
        if (loginListener != null) {
            loginListener.onFail();
        }
        loginListener = null;
    }

    void onLoginSuccess() {
        if (loginListener != null) {
            loginListener.onSuccess();
        }
        // Cleared after each outcome so a later result cannot notify the same listener twice.
        loginListener = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    void profileChanged() {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                // Notifies the profile listeners in the order they were added.
                for (int i = 0; i < profileListeners.size(); i++) {
                    profileListeners.get(i).onChanged();
                }
            }
        });
    }

    synchronized void removeDeepLinkListener() {
        deepLinkListener = null;
    }

    void removeProfileListener(ProfileListener listener) {
        profileListeners.remove(listener);
    }

    synchronized void setDeepLinkListener(DeepLinkListener listener) {
        deepLinkListener = listener;

        // Replays anything parked while no listener was set, then clears it so it is delivered
        // only once.
        if (deepLinkUri != null) {
            sendDeepLink(deepLinkUri);
            deepLinkUri = null;
        }

        if (appLink != null) {
            sendAppLinkData(appLink);
            appLink = null;
        }
    }

    void setDeferredDeepLinkListener(Context context) {
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData deepLink) {
                // A null result means no deferred link was found, so nothing is sent or stored.
                if (deepLink == null) {
                    return;
                }
                sendAppLinkData(deepLink);
            }
        });
    }
}
