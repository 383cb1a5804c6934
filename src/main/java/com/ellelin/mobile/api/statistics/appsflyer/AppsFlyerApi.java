/*
 * Platform-neutral base for the AppsFlyer API: subclasses supply the abstract calls, and
 * getStatisticsEmitter builds an AppsFlyerEmitter whose events are flattened into the string-array
 * form appsFlyerEmit takes and whose customer id goes to appsFlyerSetCustomerId. Creating an
 * emitter initializes the API and, by default, starts tracking.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import com.ellelin.mobile.api.Api;

public abstract class AppsFlyerApi implements Api {

    public AppsFlyerEmitter getStatisticsEmitter(AppsFlyerConfig config) {
        return getStatisticsEmitter(config, true);
    }

    public <T extends Api> boolean haveSupport(Class<T> apiClass) {
        // Exact class match, so a request for a subclass or any other Api type returns false.
        return AppsFlyerApi.class == apiClass;
    }

    public final void stopTracking() {
        stopTracking(true);
    }

    public AppsFlyerEmitter getStatisticsEmitter(AppsFlyerConfig config, final boolean trackOnStart) {
        return new AppsFlyerEmitter(this, config, trackOnStart) {
            @Override
            public void emit(AppsFlyerConfig.AppsFlyerEvent e) {
                String[] values = null;

                if (e.params != null) {
                    // The map is flattened to alternating key and value entries in the map's
                    // iteration order, e.g. {a=1, b=2} becomes [a, 1, b, 2].
                    values = new String[e.params.size() * 2];
                    int i = 0;
                    for(String key : e.params.keySet()) {
                        values[i] = key;
                        values[i + 1] = e.params.get(key);
                        i+=2;
                    }
                }
                // A null params map becomes an empty array, so implementations always receive an
                // array, never null.
                appsFlyerEmit(e.event, values == null ? new String[0] : values, e.value);
            }

            @Override
            public void setCustomerId(String customerId) {
                appsFlyerSetCustomerId(customerId);
            }
        };
    }

    public abstract void addOneLinkListener(OneLinkListener oneLinkListener);

    public abstract void appsFlyerEmit(String event, String[] params, double value);

    public abstract void appsFlyerInit(String trackerId, String appId);

    public abstract void appsFlyerSetCustomerId(String customerId);

    public abstract void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int timeoutInterval);

    public abstract String getAppsFlyerUID();

    public abstract void removeOneLinkListener();

    public abstract void setCollectAndroidID(boolean isCollect);

    public abstract void setCollectIMEI(boolean isCollect);

    public abstract void setLogLevel(int logLevel);

    public abstract void setSharingFilterForAllPartners();

    public abstract void startTracking();

    public abstract void stopTracking(boolean isStopTracking);
}
