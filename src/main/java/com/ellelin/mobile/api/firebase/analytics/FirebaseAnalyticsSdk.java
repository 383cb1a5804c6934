/*
 * Wraps the Firebase Analytics and Remote Config SDK instances for one Android context. init()
 * obtains both lazily, and only once. Before that, logEvent logs an error, while the other methods
 * rely on the fields already being set. logEvent converts a string map into a Bundle, storing
 * price and value as doubles. logPredictionEvent fetches remote config and logs an empty event
 * only when the given flag is true.
 */
package com.ellelin.mobile.api.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalyticsSdk {

    private final Context context;
    private FirebaseAnalytics firebaseAnalytics;
    private FirebaseRemoteConfig firebaseRemoteConfig;

    FirebaseAnalyticsSdk(Context context) {
        this.context = context;
    }

    void init() {
        // The null checks make repeated init calls harmless, and existing instances are kept.
        if (this.firebaseAnalytics == null) {
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        }

        if (this.firebaseRemoteConfig == null) {
            this.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }
    }

    void logEvent(String eventName, Map<String, String> params) {
        if (firebaseAnalytics != null) {
            // A null map is treated as empty, so the event is still logged with an empty Bundle.
            if (params == null) params = new HashMap<>();

            Bundle pars = new Bundle();
            for (String key : params.keySet()) {
                String value = params.get(key);
                switch (key) {
                    // Only these two keys become doubles. {"price":"4.99","item":"a1"} yields
                    // price as the double 4.99 and item as a string. A non-numeric value here
                    // throws NumberFormatException, and a null value throws NullPointerException.
                    case "price":
                    case "value":
                        pars.putDouble(key, Double.valueOf(value));
                        break;
                    default:
                        pars.putString(key, value);
                        break;
                }
            }
            firebaseAnalytics.logEvent(eventName, pars);
        } else {
            AndroidLog.forClass(FirebaseAnalyticsSdk.class).error("FirebaseAnalytics should be initialized.");
        }
    }

    void logPredictionEvent(final String predictionParamKey, final String predictionEventName) {
        // The listener is registered with the context cast to BaseActivity, so the context must be
        // one. The callback is then tied to that activity's lifecycle.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(
                (BaseActivity) context, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // getBoolean reads the activated value. A key with no configured value
                            // reads as false, so no event is logged.
                            if (FirebaseAnalyticsSdk.this.firebaseRemoteConfig.getBoolean(predictionParamKey)) {
                                firebaseAnalytics.logEvent(predictionEventName, new Bundle());
                            }
                        } else {
                            AndroidLog.forClass(FirebaseAnalyticsSdk.class).error("Remote Config Fetch Failed");
                        }
                    }
                }
        );
    }

    void resetAnalyticsData() {
        firebaseAnalytics.resetAnalyticsData();
    }

    void setAnalyticsCollectionEnabled(boolean enabled) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    void setConsent(final boolean adStorage, final boolean analyticsStorage) {
        // Both consent types are always set, with true mapping to GRANTED and false to DENIED.
        firebaseAnalytics.setConsent(
                new HashMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>() {{
                    put(FirebaseAnalytics.ConsentType.AD_STORAGE, adStorage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                    put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, analyticsStorage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                }});
    }

    void setUserId(String userId) {
        firebaseAnalytics.setUserId(userId);
    }

}
