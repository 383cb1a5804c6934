/*
 * Installs the supplier that gives each new AndroidFacebookApiProtocol handle its own
 * AndroidFacebookSdk, whose list holds only public_profile; call init before any link().
 */
package com.ellelin.mobile.api;

import com.ellelin.mobile.android.BaseActivity;

import java.util.Arrays;

public final class AndroidFacebookInitializer {
    private AndroidFacebookInitializer() {}

    public static void init(BaseActivity activity) {
        AndroidFacebookApiProtocol.initialize(new AndroidFacebookApiProtocol.Supplier() {
            @Override
            public FacebookApiProtocol get() {
                return new AndroidFacebookSdk(
                        Arrays.asList(
                                "public_profile"));
            }
        });
    }
}
