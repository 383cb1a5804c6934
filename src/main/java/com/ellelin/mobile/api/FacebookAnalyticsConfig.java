/*
 * Emitter configuration whose conversion target is FacebookAnalyticsEvent, a final-field holder of
 * a category, an event name and string parameters; the parameter map reference is stored as given.
 */
package com.ellelin.mobile.api;

import com.ellelin.mobile.statistics.emitters.EmitterConfig;

import java.util.Map;

public interface FacebookAnalyticsConfig extends EmitterConfig<FacebookAnalyticsConfig.FacebookAnalyticsEvent> {

    class FacebookAnalyticsEvent{
        public final String category;
        public final String event;
        public final Map<String,String> params;

        public FacebookAnalyticsEvent(String category, String event, Map<String, String> params) {
            this.category = category;
            this.event = event;
            this.params = params;
        }
    }
}
