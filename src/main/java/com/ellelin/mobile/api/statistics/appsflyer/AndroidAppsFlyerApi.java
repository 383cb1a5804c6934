/*
 * Adapts the AppsFlyerProtocol calls for Android onto one AndroidAppsFlyerSdk built from the given
 * activity, passing most calls straight through. Event parameters arrive as a flat key/value array
 * and are rebuilt into a map before tracking. The two collection flags are static, so a choice
 * made through setCollectIMEI or setCollectAndroidID on any instance is what a later appsFlyerInit
 * on any instance hands to the SDK.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;

import java.util.HashMap;
import java.util.Map;

class AndroidAppsFlyerApi implements AppsFlyerProtocol {
    
    private final AndroidAppsFlyerSdk sdk;

	/**
	 * Both flags start true, so until a setter runs, initialization asks the SDK to collect both
	 * identifiers.
	 */
	private static boolean trackIMEI = true;
	private static boolean trackAndroidID = true;

    public AndroidAppsFlyerApi(BaseActivity activity) {
        this.sdk = new AndroidAppsFlyerSdk(activity);
    }

    @Override
    public void addOneLinkListener(OneLinkListener listener) {
        sdk.addOneLinkListener(listener);
    }

    @Override
    public void appsFlyerEmit(String event, String[] params, double value) {
        Map<String, String> valueMap = null;
        // params alternates keys and values, so its length must be even; an empty array yields an
        // empty map rather than null.
        if(params != null) {
            valueMap = new HashMap<>();
            for(int i = 0; i < params.length; i+=2) {
                AndroidLog.forClass(AndroidAppsFlyerApi.class).error("AppsFlyer emit: " + event + " [ " + params[i] + ", " + params[i + 1] + " ], value: " + Double.valueOf(value).toString());
                valueMap.put(params[i], params[i + 1]);
            }
        }

        sdk.trackEvent(event, valueMap, value);
    }

    @Override
    public void appsFlyerInit(String trackerId, String appId) {
        // Initialization takes its collection settings from the static flags, which the two
        // setters below keep current.
        sdk.appsFlyerInit(trackIMEI, trackAndroidID);
    }

    @Override
    public void appsFlyerSetCustomerId(String customerId) {
        sdk.setCustomerId(customerId);
    }

    @Override
    public void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int timeoutInterval) {}

    @Override
    public String getAppsFlyerUID() {
        return sdk.getAppsFlyerUID();
    }

    @Override
    public void removeOneLinkListener() {
        sdk.removeOneLinkListener();
    }

    @Override
    public void setCollectAndroidID(boolean trackAndroidID) {
        sdk.setCollectAndroidID(trackAndroidID);
        // Recorded after the SDK call so that a later appsFlyerInit re-applies the same choice.
        AndroidAppsFlyerApi.trackAndroidID = trackAndroidID;
    }

    @Override
    public void setCollectIMEI(boolean trackIMEI) {
        sdk.setCollectIMEI(trackIMEI);
        AndroidAppsFlyerApi.trackIMEI = trackIMEI;
    }

    @Override
    public void setLogLevel(int logLevel) {
        sdk.setLogLevel(logLevel);
    }

    @Override
    public void setSharingFilterForAllPartners() {
        sdk.setSharingFilterForAllPartners();
    }

    @Override
    public void startTracking() {
        sdk.startTracking();
    }

    @Override
    public void stopTracking(boolean isStopTracking) {
        sdk.stopTracking(isStopTracking);
    }
}
