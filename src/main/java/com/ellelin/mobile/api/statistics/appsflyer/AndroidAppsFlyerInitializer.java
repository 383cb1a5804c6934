/*
 * Registers a supplier with AndroidAppsFlyerProtocol so that each later link() builds a fresh
 * AndroidAppsFlyerApi bound to the given activity; init must run before the first link().
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import com.ellelin.mobile.android.BaseActivity;

public class AndroidAppsFlyerInitializer {
    private AndroidAppsFlyerInitializer() {}

    public static void init(BaseActivity activity) {
        AndroidAppsFlyerProtocol.initialize(new AndroidAppsFlyerProtocol.Supplier() {
            @Override
            public AppsFlyerProtocol get() {
                return new AndroidAppsFlyerApi(activity);
            }
        });
    }
}
