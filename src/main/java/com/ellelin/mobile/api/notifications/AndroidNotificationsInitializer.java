/*
 * Gives AndroidNotificationsProtocol a supplier of FcmNotificationsApi that uses icon_notify as
 * its default notification icon name.
 */
package com.ellelin.mobile.api.notifications;

import androidx.annotation.NonNull;

import com.ellelin.mobile.android.BaseActivity;

public final class AndroidNotificationsInitializer {

    private AndroidNotificationsInitializer() {}

    public static void init(@NonNull BaseActivity context) {
        AndroidNotificationsProtocol.initialize(new AndroidNotificationsProtocol.Supplier() {
            // Built when init creates the supplier, so every get returns this same instance.
            private final FcmNotificationsApi notificationsApi = new FcmNotificationsApi("icon_notify");

            @Override
            public NotificationsProtocol get() {
                return notificationsApi;
            }
        });
    }
}
