/*
 * Registers a supplier so that each link builds a new GoogleAuthenticationApi bound to the given
 * activity; init must run before any link.
 */
package com.ellelin.mobile.api.authentication;

import com.ellelin.mobile.android.BaseActivity;

public class AuthenticationInitializer {
    public static void init(final BaseActivity activity) {
        AndroidAuthenticationProtocol.initialize(new AndroidAuthenticationProtocol.Supplier() {
            @Override
            public AuthenticationProtocol get() {
                return new GoogleAuthenticationApi(activity);
            }
        });
    }
}
