/*
 * Wraps the Firebase Analytics and Remote Config clients for one Android context. init fetches
 * both client instances once. The remaining methods convert plain Java arguments into Firebase
 * types, a Bundle for event parameters and a consent-type map for the consent flags, before
 * calling the client. Asynchronous results from Remote Config and from the app instance ID task
 * are handled in completion listeners.
 */
package com.ellelin.mobile.api.firebase;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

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
    
    /**
     * Repeat calls keep the instances fetched the first time, which lets
     * AndroidFirebaseAnalyticsApi call init from both initSDK and its constructor.
     */
    void init() {
        if (this.firebaseAnalytics == null) {
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        }
        
        if (this.firebaseRemoteConfig == null) {
            this.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }
    }

    void logEvent(String eventName, Map<String, String> eventParameters) {
        // Only logEvent checks for a missing client here; the other methods rely on the caller
        // having run init.
        if (this.firebaseAnalytics == null) {
            AndroidLog.forClass(FirebaseAnalyticsSdk.class).error("FirebaseAnalytics should be initialized.");
            return;
        }

        // A null map logs the event with an empty Bundle.
        Map<String, String> params = (eventParameters != null) ? eventParameters : new HashMap<String, String>();
        Bundle bundle = new Bundle();
        for (String key : params.keySet()) {
            String value = params.get(key);
            // Only the keys price and value are stored as doubles. For example, {price: "1.5",
            // item: "x"} gives putDouble("price", 1.5) and putString("item", "x"). A value that
            // Double.valueOf cannot parse throws NumberFormatException, and the event is not
            // logged.
            switch (key) {
                case "price":
                case "value":
                    bundle.putDouble(key, Double.valueOf(value));
                    break;
                default:
                    bundle.putString(key, value);
            }
        }
        this.firebaseAnalytics.logEvent(eventName, bundle);
    }

    void resetAnalyticsData() {
        this.firebaseAnalytics.resetAnalyticsData();
    }

    void setAnalyticsCollectionEnabled(boolean status) {
        this.firebaseAnalytics.setAnalyticsCollectionEnabled(status);
    }

    void setConsent(final boolean grantedAdStorage, final boolean grantedAnalyticsStorage, final boolean grantedAdUserData, final boolean grantedAdPersonalization) {
        this.firebaseAnalytics.setConsent(
            new HashMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>() {{
                put(FirebaseAnalytics.ConsentType.AD_STORAGE, grantedAdStorage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, grantedAnalyticsStorage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                put(FirebaseAnalytics.ConsentType.AD_USER_DATA, grantedAdUserData ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, grantedAdPersonalization ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            }}
        );
    }

    void logPredictionEvent(final String paramName, final String predictionEventName) {
        // The context must be a BaseActivity here or the cast throws ClassCastException. Each call
        // fetches and activates Remote Config before reading paramName.
        this.firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener((BaseActivity) this.context, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // predictionEventName is logged with an empty bundle only when the task succeeded
                // and getBoolean(paramName) returns true.
                if (task.isSuccessful()) {
                    if (FirebaseAnalyticsSdk.this.firebaseRemoteConfig.getBoolean(paramName)) {
                        FirebaseAnalyticsSdk.this.firebaseAnalytics.logEvent(predictionEventName, new Bundle());
                    }
                } else {
                    AndroidLog.forClass(FirebaseAnalyticsSdk.class).error("Remote Config Fetch Failed");
                }
            }
        });        
    }

    void setUserId(String userId) {
        this.firebaseAnalytics.setUserId(userId);
    }

    void getAppInstanceId(AppInstanceIdListener listener) {
        // The listener is called on every completion of the task, with null when it did not
        // succeed.
        this.firebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                listener.onAppInstanceIdReceived(task.isSuccessful() ? task.getResult() : null);
            }
        });
    }
}
