/*
 * Registers a supplier with AndroidFirebaseAnalyticsProtocol so that each link there builds a
 * fresh AndroidFirebaseAnalyticsApi; init must run before the first link.
 */
package com.ellelin.mobile.api.firebase;

public class AndroidFirebaseAnalyticsInitializer {
    private AndroidFirebaseAnalyticsInitializer() {
    }

    public static void init() {
        AndroidFirebaseAnalyticsProtocol.initialize(new AndroidFirebaseAnalyticsProtocol.Supplier() {
            @Override
            public FirebaseAnalyticsProtocol get() {
                return new AndroidFirebaseAnalyticsApi();
            }
        });
    }
}
