/*
 * Lists the calls each platform implementation handles; AndroidAppsFlyerApi implements it for
 * Android, and AndroidAppsFlyerProtocol holds instances of it behind integer handles.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

public interface AppsFlyerProtocol {
    void addOneLinkListener(OneLinkListener oneLinkListener);

    /**
     * params holds keys and values in alternating order.
     */
    void appsFlyerEmit(String event, String[] params, double value);

    void appsFlyerInit(String trackerId, String appId);

    void appsFlyerSetCustomerId(String customerId);

    void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int timeoutInterval);

    String getAppsFlyerUID();

    void removeOneLinkListener();

    void setCollectAndroidID(boolean isCollect);

    void setCollectIMEI(boolean isCollect);

    void setLogLevel(int logLevel);

    void setSharingFilterForAllPartners();

    void startTracking();

    void stopTracking(boolean isStopTracking);
}
