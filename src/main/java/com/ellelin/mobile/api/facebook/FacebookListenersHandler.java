/*
 * Routes SDK events to the plugin's listeners. Incoming intent URIs and deferred app links are
 * filtered by host, and when no deep-link listener is set at most one of each kind is buffered
 * until setDeepLinkListener delivers it. Login keeps a single pending listener that gets one
 * outcome and is then cleared, and profile listeners are notified together through a
 * RenderingThreadRunner.
 */
package com.ellelin.mobile.api.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.facebook.applinks.AppLinkData;
import com.ellelin.mobile.android.NewIntentListener;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FacebookListenersHandler implements NewIntentListener {

  /**
   * Compared with equals, so only this exact host passes; any subdomain is rejected.
   */
  private static final String DEEP_LINK_HOST = "facebook.com";

  private DeepLinkListener deepLinkListener;
  private Uri deepLinkUri;
  private AppLinkData appLink;

  private final List<ProfileListener> profileListeners = new ArrayList<>();
  private LoginListener loginListener;

  /**
   * getQueryParameter returns the first value, so a key repeated in the query keeps only its first
   * value.
   */
  private Map<String, String> getQueryParamsFromUri(Uri uri) {
    Set<String> queryParamsKeys = uri.getQueryParameterNames();
    Map<String, String> queryParams = new HashMap<>();

    for (String key : queryParamsKeys) {
      queryParams.put(key, uri.getQueryParameter(key));
    }
    return queryParams;
  }

  private String handlePath(@Nullable String path) {
    // A null or empty path is reported as "/".
    return (path != null && path.length() > 0) ? path : "/";
  }

  private boolean isValidHost(@Nullable String host) {
    return host != null && host.equals(DEEP_LINK_HOST);
  }

  /**
   * When no listener is set, the link is stored and replaces any earlier pending one, so only the
   * newest survives.
   */
  private synchronized void sendAppLinkData(AppLinkData appLink) {
    final Uri uri = appLink.getTargetUri();
    if (uri == null || !isValidHost(uri.getHost())) return;

    // The task is bound to the listener present now, so a later remove or replace does not change
    // this delivery.
    final DeepLinkListener listener = deepLinkListener;
    if (listener != null) {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          listener.onFetchDeferredDeepLink(
            uri.getScheme(),
            uri.getHost(),
            handlePath(uri.getPath()),
            getQueryParamsFromUri(uri)
          );
        }
      });
    } else {
      this.appLink = appLink;
    }
  }

  /**
   * The caller must pass a non-null uri; handleIntent checks this, and the buffered uri is
   * non-null by the check in setDeepLinkListener.
   */
  private synchronized void sendDeepLink(Uri uri) {

    if (!isValidHost(uri.getHost())) return;

    final DeepLinkListener listener = deepLinkListener;
    if (listener != null) {
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          listener.onFetchDeepLink(
            uri.getScheme(),
            uri.getHost(),
            handlePath(uri.getPath()),
            getQueryParamsFromUri(uri)
          );
        }
      });
    } else {
      // Only one intent link is held; a second one arriving before a listener is set overwrites
      // the first.
      deepLinkUri = uri;
    }
  }

  void addProfileListener(ProfileListener listener) {
    profileListeners.add(listener);
  }

  void handleIntent(Intent intent) {
    Uri uri = intent.getData();
    if (uri != null) {
      sendDeepLink(uri);
    }
  }

  void login(LoginListener listener) {
    // A pending login is failed before being replaced, so the earlier caller still gets an
    // outcome.
    if (loginListener != null) {
      loginListener.onFail();
    }

    loginListener = listener;
  }

  void logout() {
    // A login still pending at logout is reported as failed.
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

  void onLoginSuccess(String accessToken) {
    // The token goes to the pending listener, and clearing the field afterwards keeps a later
    // event from reaching it again.
    if (loginListener != null) {
      loginListener.onSuccess(accessToken);
    }

    loginListener = null;
  }

  @Override
  public void onNewIntent(Intent intent) {
    handleIntent(intent);
  }

  void profileChanged() {
    // The list is read inside the posted task, so listeners added or removed before it runs change
    // who is notified.
    new RenderingThreadRunner().run(new Runnable() {
      @Override
      public void run() {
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
    // Because these methods are synchronized on the same object, the nested send calls below
    // re-enter the same lock.
    deepLinkListener = listener;

    // deliver links that arrived before a listener was set
    if (deepLinkUri != null) {
      sendDeepLink(deepLinkUri);
      // With a listener set, the send posts the link and does not store it, so clearing the field
      // here leaves nothing pending.
      deepLinkUri = null;
    }

    if (appLink != null) {
      sendAppLinkData(appLink);
      appLink = null;
    }
  }

  void setDeferredDeepLinkListener(Context ctx) {
    // The SDK reports the result through the handler; a null result is ignored, and any other
    // result goes through sendAppLinkData, so it is buffered when no listener is set.
    AppLinkData.fetchDeferredAppLinkData(ctx, new AppLinkData.CompletionHandler() {
      @Override
      public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        if (appLinkData != null) {
          sendAppLinkData(appLinkData);
        }
      }
    });
  }
}
