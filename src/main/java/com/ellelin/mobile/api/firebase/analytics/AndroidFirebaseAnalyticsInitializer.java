/*
 * Registers a supplier with AndroidFirebaseAnalyticsProtocol, so that each later link() call
 * creates a fresh AndroidFirebaseAnalyticsApi. It must run before the first link.
 */
package com.ellelin.mobile.api.firebase.analytics;

/**
 * @hide
 */
public class AndroidFirebaseAnalyticsInitializer {

    private AndroidFirebaseAnalyticsInitializer() {}

    public static void init() {
        AndroidFirebaseAnalyticsProtocol.initialize(new AndroidFirebaseAnalyticsProtocol.Supplier() {
            @Override
            public FirebaseAnalyticsProtocol get() {
                return new AndroidFirebaseAnalyticsApi();
            }
        });
    }

}
