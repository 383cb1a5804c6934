/*
 * Callback interface that receives direct and deferred deep links as URL, scheme, host and
 * parameter map.
 */
package com.ellelin.mobile.api;

import java.util.Map;

public interface DeepLinkListener {
    void onFetchDeepLink(String url, String scheme, String host, Map<String, String> params);
    void onFetchDeferredDeepLink(String url, String scheme, String host, Map<String, String> params);
}
