package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.android.BaseActivity;

/**
 * Service class to initialize billing plugin protocol.
 * Initialization must be called before the actual work with the plugin.
 */
public final class BillingApiInitializer {

    /**
     * Initializes billing protocol by using Android billing api implementation.
     * @param activity activity object the billing sdk is created with.
     */
    public static void init(final BaseActivity activity) {
        // The supplier defers construction. Each get call builds a new AndroidBillingApi and sdk
        // bound to the activity captured here.
        AndroidBillingProtocol.initialize(new AndroidBillingProtocol.Supplier() {
            @Override
            public BillingProtocol get() {
                return new AndroidBillingApi(activity);
            }
        });
    }
}
