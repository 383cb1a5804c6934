/*
 * Extends the emitter config with an app id and defines the event type the config converts
 * statistics into: a name, an optional string map of parameters and a numeric value.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import com.ellelin.mobile.statistics.emitters.EmitterConfig;

import java.util.Map;

public interface AppsFlyerConfig extends EmitterConfig<AppsFlyerConfig.AppsFlyerEvent> {

    public String appId();

    public static class AppsFlyerEvent {
        public final String event;
        public final Map<String, String> params;
        public final double value;

        public AppsFlyerEvent(String event, Map<String, String> params, double value) {
            this.event = event;
            this.params = params;
            this.value = value;
        }
    }
}
