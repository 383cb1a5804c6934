package com.facebook.appevents.internal;

/**
 * Stand-in for the Facebook SDK's AutomaticAnalyticsLogger. Implicit purchase logging is turned on
 * by the app's settings on Facebook's server, which this install has never fetched: false.
 */
public final class AutomaticAnalyticsLogger {
    private AutomaticAnalyticsLogger() {
    }

    public static boolean isImplicitPurchaseLoggingEnabled() {
        return false;
    }
}
