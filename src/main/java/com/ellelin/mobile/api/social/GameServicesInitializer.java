/*
 * Registers a factory so that each handle created by AndroidGameServicesProtocol.link gets a new
 * GooglePlayGameServicesApi bound to the given activity.
 */
package com.ellelin.mobile.api.social;

import com.ellelin.mobile.android.BaseActivity;

public final class GameServicesInitializer {

    public static void init(final BaseActivity activity) {
        AndroidGameServicesProtocol.initialize(new AndroidGameServicesProtocol.Supplier() {
            @Override
            public GameServicesProtocol get() {
                return new GooglePlayGameServicesApi(activity);
            }
        });
    }
}
