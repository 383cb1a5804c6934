/*
 * Base emitter that initializes the AppsFlyer API at construction, optionally starts tracking, and
 * turns each statistics event into an AppsFlyerEvent through the config before passing it to the
 * subclass's emit and then on to the parent emitter.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import com.ellelin.mobile.statistics.StatisticsData;
import com.ellelin.mobile.statistics.StatisticsEvent;
import com.ellelin.mobile.statistics.emitters.ConfigurableEmitter;

public abstract class AppsFlyerEmitter extends ConfigurableEmitter<AppsFlyerConfig.AppsFlyerEvent, AppsFlyerConfig>{

    protected static final String TAG_SCREEN_EVENT = "Tag Screen";

    protected AppsFlyerConfig config;

    private final AppsFlyerApi api;

    public AppsFlyerEmitter(AppsFlyerApi api, AppsFlyerConfig config) {
        this(api, config, true);
    }

    public AppsFlyerEmitter(AppsFlyerApi api, AppsFlyerConfig config, boolean trackOnStart) {
        super(config);

        this.api = api;
        // Init runs before startTracking because the Android side starts only once init has found
        // a dev key.
        api.appsFlyerInit(config.trackerId(), config.appId());

        if (trackOnStart) {
            api.startTracking();
        }
    }

    @Override
    protected void configure(AppsFlyerConfig config) {
        this.config = config;
    }

    @Override
    public void emit(StatisticsData e) {
        // Uses the field set by configure, not the constructor argument.
        AppsFlyerConfig.AppsFlyerEvent event = config.convert(e);
        emit(event);
        super.emit(e);
    }

    public String emitterTag() {
        return "AppsFlyer";
    }

    public abstract void emit(AppsFlyerConfig.AppsFlyerEvent e);

    @Override
    public final void emit(StatisticsEvent e) {

        AppsFlyerConfig.AppsFlyerEvent event = config.convert(e);
        emit(event);

        super.emit(e);
    }

    public abstract void setCustomerId(String customerId);

    public void startTracking() {
        api.startTracking();
    }
}
