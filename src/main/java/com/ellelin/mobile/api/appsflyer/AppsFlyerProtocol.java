/*
 * Operations that a platform implementation provides to the bridge, which forwards each native
 * call here after resolving its handle. Listeners are added and later removed by value, so removal
 * depends on the listener's equals.
 */
package com.ellelin.mobile.api.appsflyer;

import java.util.Map;

public interface AppsFlyerProtocol {

    void addConversionDataListener(ConversionDataListener listener);

    void removeConversionDataListener(ConversionDataListener listener);

    void addOneLinkListener(OneLinkListener listener);

    void removeOneLinkListener(OneLinkListener listener);

    AppsFlyerPluginInfo getPluginInfo();

    /**
     * The bridge passes its token argument here as devKey.
     */
    void appsFlyerInit(String devKey, String appId, String host);

    void startTracking();

    void stopTracking();

    void setLogLevel(int logLevel);

    void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int intervalSeconds);
    void setConsent(boolean forGDPR, boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization);
    void setSharingFilterForAllPartners();

    void setCollectIMEI(boolean value);

    void setCollectAndroidID(boolean value);

    /**
     * The revenue overload differs only in the extra amount; both receive event values that the
     * bridge has already decoded from bytes.
     */
    void appsFlyerEmit(String eventName, Map<String, String> eventValues);
    void appsFlyerEmit(String eventName, Map<String, String> eventValues, double eventRevenue);

    String getAppsFlyerUID();

    void appsFlyerSetCustomerId(String customerUserId);

    void generateInviteUrl(String baseDeepLink, String campaign, GenerateInviteLinkListener listener);
}
