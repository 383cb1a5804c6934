/*
 * Android implementation of FirebaseAnalyticsProtocol that forwards each call to one
 * FirebaseAnalyticsSdk shared by all instances. A static initialized flag guards every forwarded
 * call. Construction creates the SDK from the ContextProvider context if none exists yet, and
 * init() then initializes it and sets the flag. Until init() has run on some instance, every other
 * method logs an error and does nothing, so callers must call init first.
 */
package com.ellelin.mobile.api.firebase.analytics;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.Log;

import java.util.Map;

public final class AndroidFirebaseAnalyticsApi implements FirebaseAnalyticsProtocol {

    private static final Log LOG = AndroidLog.forClass(AndroidFirebaseAnalyticsApi.class);

    /**
     * Static, so one init() call on any instance enables every instance. Nothing in this class
     * sets it back to false.
     */
    private static boolean initialized;

    /**
     * The first construction creates this static field, so every instance uses the same SDK.
     */
    private static FirebaseAnalyticsSdk sdk;

    /**
     * Only the first construction creates the SDK, so the context available at that moment is the
     * one every later instance uses.
     */
    AndroidFirebaseAnalyticsApi() {
        if (sdk == null) {
            sdk = new FirebaseAnalyticsSdk(AndroidModules.ContextProvider.getContext());
        }
    }


    @Override
    public void init() {
        sdk.init();
        // The flag is set only after sdk.init returns. If that call throws, the flag stays false
        // and the guarded methods keep refusing.
        initialized = true;
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        if (initialized) {
            sdk.logEvent(eventName, params);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(logEvent(String, String[])), before it actually initialized!");
        }

    }

    @Override
    public void logPredictionEvent(String key, String eventName) {
        if (initialized) {
            // The SDK's prediction path reads remote config asynchronously, so this returns before
            // any event is logged.
            sdk.logPredictionEvent(key, eventName);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(logPredictionEvent(String, String)), before it actually initialized!");
        }
    }

    @Override
    public void resetAnalyticsData() {
        if (initialized) {
            LOG.info("resetAnalyticsData");
            sdk.resetAnalyticsData();
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(resetAnalyticsData), before it actually initialized!");
        }

    }

    @Override
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        if (initialized) {
            LOG.info("Set analytics collection enabled = " + enabled);
            sdk.setAnalyticsCollectionEnabled(enabled);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(setAnalyticsCollectionEnabled(boolean)), before it actually initialized!");
        }
    }

    @Override
    public void setConsent(boolean adStorage, boolean analyticsStorage) {
        if (initialized) {
            LOG.info("Set consent " + "grantedAdStorage = " + adStorage + ", grantedAnalyticsStorage = " + analyticsStorage);
            sdk.setConsent(adStorage, analyticsStorage);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(setConsent(boolean)), before it actually initialized!");
        }
    }

    @Override
    public void setUserId(String userId) {
        if (initialized) {
            sdk.setUserId(userId);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(setUserId(String)), before it actually initialized!");
        }
    }
}
