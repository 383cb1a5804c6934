/*
 * Gates each Firebase Analytics request behind an initialization flag and forwards it to a
 * FirebaseAnalyticsSdk built from the Android context. The sdk field and the initialized flag are
 * static, so all instances share one sdk. Each constructor replaces that sdk, and once initSDK has
 * run on any instance it initializes the new one straight away. Calls made before initSDK are
 * dropped with an error log instead of reaching the sdk.
 */
package com.ellelin.mobile.api.firebase;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.Log;

import java.util.Map;

public final class AndroidFirebaseAnalyticsApi implements FirebaseAnalyticsProtocol {
    private static final Log LOG = AndroidLog.forClass(AndroidFirebaseAnalyticsApi.class);

    /**
     * Static and shared by all instances: each new instance replaces sdk, and initialized stays
     * true once any instance has run initSDK, so the new sdk is initialized at once.
     */
    private static FirebaseAnalyticsSdk sdk;
    private static boolean initialized;

    /**
     * Package-private; AndroidFirebaseAnalyticsInitializer's supplier creates one instance per
     * link. Calling init here keeps the rule that, once initialized is true, the current sdk has
     * fetched its FirebaseAnalytics and FirebaseRemoteConfig instances.
     */
    AndroidFirebaseAnalyticsApi() {
        sdk = new FirebaseAnalyticsSdk(AndroidModules.getContext());
        if (initialized) {
            sdk.init();
        }
    }

    @Override
    public void initSDK() {
        // init runs before the flag is set, so if it throws, initialized stays false and later
        // calls keep being refused.
        sdk.init();
        initialized = true;
    }
    
    @Override
    public void logEvent(String eventName, Map<String, String> eventParameters) {
        if (initialized) {
            sdk.logEvent(eventName, eventParameters);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(logEvent(String, String[])), before it actually initialized!");
        }
    }

    @Override
    public void resetAnalyticsData() {
        // resetAnalyticsData, setConsent, setUserId and the other sdk calls that follow
        // dereference firebaseAnalytics without a null check, so this flag is what keeps them from
        // running on an uninitialized sdk.
        if (initialized) {
            LOG.info("resetAnalyticsData");
            sdk.resetAnalyticsData();
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(resetAnalyticsData), before it actually initialized!");
        }
    }

    @Override
    public void setAnalyticsCollectionEnabled(boolean status) {
        if (initialized) {
            LOG.info("Set analytics collection enabled = " + status);
            sdk.setAnalyticsCollectionEnabled(status);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(setAnalyticsCollectionEnabled(boolean)), before it actually initialized!");
        }
    }

    @Override
    public void setConsent(boolean grantedAdStorage, boolean grantedAnalyticsStorage, boolean grantedAdUserData, boolean grantedAdPersonalization) {
        if (initialized) {
            LOG.info("Set consent grantedAdStorage = " + grantedAdStorage + 
                ", grantedAnalyticsStorage = " + grantedAnalyticsStorage +
                ", grantedAdUserData = " + grantedAdUserData +
                ", grantedAdPersonalization = " + grantedAdPersonalization);
            sdk.setConsent(grantedAdStorage, grantedAnalyticsStorage, grantedAdUserData, grantedAdPersonalization);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(setConsent(boolean)), before it actually initialized!");
        }
    }

    @Override
    public void logPredictionEvent(String paramName, String predictionEventName) {
        if (initialized) {
            sdk.logPredictionEvent(paramName, predictionEventName);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(logPredictionEvent(String, String)), before it actually initialized!");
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

    /**
     * Unlike the other methods, this makes no initialization check, so it logs no error before
     * initSDK either.
     */
    @Override
    public void setConversionMeasurementEmail(String emailHash) {
        // Does nothing on Android.
    }

    @Override
    public void getAppInstanceId(AppInstanceIdListener listener) {
        // Before initSDK the listener is never called, so a caller waiting for the ID gets no
        // answer, not even null.
        if (initialized) {
            sdk.getAppInstanceId(listener);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(getAppInstanceId), before it actually initialized!");
        }
    }
}
