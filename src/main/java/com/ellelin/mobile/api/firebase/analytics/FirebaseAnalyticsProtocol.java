/*
 * Operations an analytics backend implements behind the integer-handle bridge. The Android
 * implementation refuses every call except init until init has run.
 */
package com.ellelin.mobile.api.firebase.analytics;

import java.util.Map;

public interface FirebaseAnalyticsProtocol {

    void init();

    void logEvent(String eventName, Map<String, String> params);

    void logPredictionEvent(String key, String eventName);

    void resetAnalyticsData();

    void setAnalyticsCollectionEnabled(boolean enabled);

    void setConsent(boolean adStorage, boolean analyticsStorage);

    void setUserId(String userId);

}
