/*
 * Installs a Supplier into AndroidInAppUpdatesProtocolApi that wraps one AndroidInAppUpdatesApi
 * bound to the given activity.
 */
package com.ellelin.mobile.api.inappupdates;

import com.ellelin.mobile.android.BaseActivity;

public final class AndroidInAppUpdatesInitializer {
    private AndroidInAppUpdatesInitializer() {
    }

    public static void init(BaseActivity activity) {
        AndroidInAppUpdatesProtocolApi.initialize(
                new AndroidInAppUpdatesProtocolApi.Supplier() {
                    // This instance is created once, when init builds the Supplier, and get
                    // returns that same instance on every call.
                    private final AndroidInAppUpdatesApi androidInAppUpdatesApi = new AndroidInAppUpdatesApi(activity);

                    @Override
                    public InAppUpdatesProtocolApi get() {
                        return androidInAppUpdatesApi;
                    }
                }
        );
    }
}
