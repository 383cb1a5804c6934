/*
 * FirebaseAnalyticsApi whose methods are all empty, so every call is accepted and ignored.
 * haveSupport, inherited from the base class, still matches only FirebaseAnalyticsApi.
 */
package com.ellelin.mobile.api.firebase.analytics;

import java.util.Map;

public final class DummyFirebaseAnalyticsApi extends FirebaseAnalyticsApi {

    @Override
    public void init() {

    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {

    }

    @Override
    public void logPredictionEvent(String key, String eventName) {

    }

    @Override
    public void resetAnalyticsData() {

    }

    @Override
    public void setAnalyticsCollectionEnabled(boolean enabled) {

    }

    @Override
    public void setConsent(boolean adStorage, boolean analyticsStorage) {

    }

    @Override
    public void setUserId(String userId) {

    }
}
