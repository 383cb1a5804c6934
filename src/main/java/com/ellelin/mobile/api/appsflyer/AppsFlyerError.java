/*
 * Failure kinds for conversion data; the bridge serializes their ordinals, so the order matters.
 */
package com.ellelin.mobile.api.appsflyer;

public enum AppsFlyerError {
    CONVERSION_DATA_FAIL,
    APP_OPEN_ATTRIBUTION_FAIL
}
