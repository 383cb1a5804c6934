package com.appsflyer.deeplink;

/**
 * Stand-in for the AppsFlyer SDK's DeepLinkListener.
 */
public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
