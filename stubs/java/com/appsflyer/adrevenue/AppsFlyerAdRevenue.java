// Stand-in for the AppsFlyer ad revenue SDK. Events are accepted and dropped, as the service
// takes them from a new user: logAdRevenue sends nothing, it writes one line to the log (tag
// AppsFlyerAdRevenue) once initialize has been called, and none before. No ad event ever reaches
// the builder's listener.
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import androidx.core.util.Consumer;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.appsflyer.adrevenue.data.model.AppsFlyerAdEvent;

import java.util.Currency;
import java.util.Map;

public final class AppsFlyerAdRevenue {
    private static AppsFlyerAdRevenue instance;

    private AppsFlyerAdRevenue() {
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        instance = adRevenue;
    }

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork,
                                    Currency currency, Double revenue, Map<String, String> additionalParameters) {
        if (instance == null) return;
        Log.i("AppsFlyerAdRevenue", monetizationNetwork + " " + mediationNetwork + " " + currency
                + " " + revenue + " " + additionalParameters);
    }

    public static final class Builder {
        public Builder(Application application) {
        }

        public Builder adEventListener(Consumer<AppsFlyerAdEvent> listener) {
            return this;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue();
        }
    }
}
