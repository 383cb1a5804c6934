package com.ellelin.mobile.api.appsflyer;

import java.util.Map;

/**
 * Receives the result of a OneLink deep link. On Android, every callback reaches native code
 * through the rendering thread.
 */
public interface OneLinkListener {
    void onFetchOneLink(Map<String, String> data, String deeplinkValue, String matchType, String mediaSource, String campaign, String campaignId, String afSub1, String afSub2, String afSub3, String afSub4, String afSub5, boolean isDeferred);

    void onOneLinkError();

    void onOneLinkNotFound();
}
