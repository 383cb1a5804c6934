/*
 * Abstract Api base that lists the analytics operations a subclass must supply, and answers
 * support queries for its own type.
 */
package com.ellelin.mobile.api.firebase.analytics;

import com.ellelin.mobile.api.Api;

import java.util.Map;

/**
 * @hide
 */
public abstract class FirebaseAnalyticsApi implements Api {

    @Override
    public <T extends Api> boolean haveSupport(Class<T> apiClass) {
        return FirebaseAnalyticsApi.class == apiClass;
    }

    public abstract void init();

    public abstract void logEvent(String eventName, Map<String, String> params);

    public abstract void logPredictionEvent(String key, String eventName);

    public abstract void resetAnalyticsData();

    public abstract void setAnalyticsCollectionEnabled(boolean enabled);

    public abstract void setConsent(boolean adStorage, boolean analyticsStorage);

    public abstract void setUserId(String userId);

}
