/*
 * Registers with AndroidSystemToolsProtocol a supplier that builds a new AndroidSystemToolsSdk
 * around the given activity each time a handle is linked, so init must run before the first link.
 */
package com.ellelin.mobile.api.system;

import com.ellelin.mobile.android.BaseActivity;

public final class AndroidSystemToolsInitializer {
    private AndroidSystemToolsInitializer() {}

    public static void init(final BaseActivity activity) {
        AndroidSystemToolsProtocol.initialize(new AndroidSystemToolsProtocol.Supplier() {
            @Override
            public SystemToolsProtocol get() {
                return new AndroidSystemToolsSdk(activity);
            }
        });
    }
}
