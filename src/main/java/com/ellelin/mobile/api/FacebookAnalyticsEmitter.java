/*
 * Turns statistics input into Facebook event calls, which go to the abstract emit(String, Map)
 * before the parent's own handling runs. A StatisticsEvent is converted by the configured
 * FacebookAnalyticsConfig. A StatisticsData map is split into an event name and parameters.
 * Building one also starts Facebook SDK initialisation with the default no-op listener.
 */
package com.ellelin.mobile.api;

import com.ellelin.mobile.statistics.StatisticsData;
import com.ellelin.mobile.statistics.StatisticsEvent;
import com.ellelin.mobile.statistics.emitters.ConfigurableEmitter;

import java.util.HashMap;
import java.util.Map;

/**
 * Emitter for facebook analytics.
 */
public abstract class FacebookAnalyticsEmitter extends ConfigurableEmitter<FacebookAnalyticsConfig.FacebookAnalyticsEvent,FacebookAnalyticsConfig> {

    protected FacebookAnalyticsConfig config;

    public FacebookAnalyticsEmitter(FacebookApi facebookApi, FacebookAnalyticsConfig config) {
        super(config);
        facebookApi.sdkInit(InitListener.DEFAULT);
    }

    @Override
    public final void emit(StatisticsEvent event) {
        // Relies on the config stored by configure; only the converted event name and params are
        // forwarded.
        FacebookAnalyticsConfig.FacebookAnalyticsEvent emit = config.convert(event);
        emit(emit.event,emit.params);
        super.emit(event);
    }

    @Override
    protected void configure(FacebookAnalyticsConfig config) {
        this.config = config;
    }

    @Override
    public void emit(StatisticsData data) {
        // Copied so removing the name does not change the caller's map. Example: if getType() is
        // "screen" and the data is {screen=open, level=3}, the event is "open" and the params are
        // {level=3}; an absent key gives a null event.
        Map<String, String> copy = new HashMap<String, String>(data.data);
        String event = copy.remove(data.getType());
        emit(event, copy);
        super.emit(data);
    }

    public abstract void emit(String event, Map<String,String> params);

    public String emitterTag() {
        return "FacebookAnalytics";
    }
}
