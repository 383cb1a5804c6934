/*
 * No-op AppsFlyerApi: each overridden call other than getAppsFlyerUID does nothing, so emitters
 * built from it initialize, track and emit with no effect.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

public class DummyAppsFlyerApi extends AppsFlyerApi {

    public DummyAppsFlyerApi() {}

    @Override
    public void addOneLinkListener(OneLinkListener oneLinkListener) {}

    @Override
    public void appsFlyerEmit(String event, String[] params, double value) {

    }

    @Override
    public void appsFlyerInit(String trackerId, String appId) {

    }

    @Override
    public void appsFlyerSetCustomerId(String customerId) {

    }

    @Override
    public void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int timeoutInterval) {}

    @Override
    public String getAppsFlyerUID() {
        // A fixed UID rather than null, so callers reading the UID from this class always get a
        // non-null string.
        return "DESKTOP-APPSFLYER-UID";
    }

    @Override
    public void removeOneLinkListener() {}

    @Override
    public void setCollectAndroidID(boolean isCollect) {}

    @Override
    public void setCollectIMEI(boolean isCollect) {}

    @Override
    public void setLogLevel(int logLevel) {}

    @Override
    public void setSharingFilterForAllPartners() {}

    @Override
    public void startTracking() {

    }

    @Override
    public void stopTracking(boolean isStopTracking) {

    }
}
