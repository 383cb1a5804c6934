/*
 * Registers with AndroidAppsFlyerProtocol a supplier whose every get() call builds a new
 * AndroidAppsFlyerApi bound to the given activity.
 */
package com.ellelin.mobile.api.appsflyer;

import com.ellelin.mobile.android.BaseActivity;

public class AndroidAppsFlyerInitializer {

    private AndroidAppsFlyerInitializer() {
    }

    public static void init(final BaseActivity activity) {
        AndroidAppsFlyerProtocol.initialize(new AndroidAppsFlyerProtocol.Supplier() {
            @Override
            public AppsFlyerProtocol get() {
                return new AndroidAppsFlyerApi(activity);
            }
        });
    }

}
