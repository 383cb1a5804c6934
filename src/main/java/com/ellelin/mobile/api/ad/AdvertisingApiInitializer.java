/*
 * Registers with AndroidAdvertisingProtocol a supplier that builds a new AdvertisingApi bound to
 * the given activity each time get is called.
 */
package com.ellelin.mobile.api.ad;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.AdvertisingProtocol;
import com.ellelin.mobile.api.advertising.AndroidAdvertisingProtocol;

public final class AdvertisingApiInitializer {
    public static void init(final BaseActivity activity) {
        AndroidAdvertisingProtocol.initialize(new AndroidAdvertisingProtocol.Supplier() {
            @Override
            public AdvertisingProtocol get() {
                return new AdvertisingApi(activity);
            }
        });
    }
}
