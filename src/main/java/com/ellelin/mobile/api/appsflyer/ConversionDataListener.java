/*
 * Receives conversion data as a map, or a failure kind and a message.
 */
package com.ellelin.mobile.api.appsflyer;

import java.util.Map;

public interface ConversionDataListener {
    void onConversionDataSuccess(Map<String, String> conversionData);

    void onConversionDataFail(AppsFlyerError error, String commonError);
}
