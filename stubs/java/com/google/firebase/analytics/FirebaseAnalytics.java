// Stand-in for Firebase Analytics' FirebaseAnalytics. Events, user id, consent and the collection
// flag are accepted and dropped; each event is logged (tag FA, as the SDK's verbose log does).
// getAppInstanceId answers once with this app instance's id, made once and made anew after
// resetAnalyticsData.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private String appInstanceId;

    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.v("FA", "Logging event: name=" + name + ", params=" + params);
    }

    public void setUserId(String id) {}

    public void setAnalyticsCollectionEnabled(boolean enabled) {}

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {}

    public synchronized void resetAnalyticsData() {
        appInstanceId = null;
    }

    public synchronized Task<String> getAppInstanceId() {
        if (appInstanceId == null) {
            appInstanceId = UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(appInstanceId);
    }
}
