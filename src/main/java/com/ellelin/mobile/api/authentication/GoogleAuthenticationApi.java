/*
 * Implements the protocol for GOOGLE only, delegating each supported call to a
 * GooglePlayServicesHelper built from the activity. Any other type, including a null decoded from
 * the bridge, fails with PLATFORM_NOT_SUPPORT_OPERATION and the message "Not supported".
 * Availability checks are the exception: they report false instead.
 */
package com.ellelin.mobile.api.authentication;

import com.ellelin.mobile.android.BaseActivity;

import java.util.LinkedList;
import java.util.List;

import static com.ellelin.mobile.api.authentication.AuthError.PLATFORM_NOT_SUPPORT_OPERATION;
import static com.ellelin.mobile.api.authentication.AuthenticationTypes.GOOGLE;

public final class GoogleAuthenticationApi implements AuthenticationProtocol {
    private final GooglePlayServicesHelper helper;

    public GoogleAuthenticationApi(BaseActivity activity) {
        this.helper = new GooglePlayServicesHelper(activity);
    }

    @Override
    public List<AuthenticationTypes> getAvailableAuthentications() {
        List<AuthenticationTypes> list = new LinkedList<>();

        // With a null listener, only the boolean result is used; the list holds GOOGLE exactly
        // when this returns true and is empty otherwise.
        if (helper.checkPlayServices(false, null)) {
            list.add(GOOGLE);
        }

        return list;
    }

    @Override
    public void getSignInCredentialState(final AuthenticationTypes type, final SignInCredentialStateListener listener) {
        if (type == GOOGLE) {
            helper.getSignInCredentialState(listener);
        } else {
            listener.onFail("Not supported", PLATFORM_NOT_SUPPORT_OPERATION);
        }
    }

    @Override
    public void getUserInfo(final AuthenticationTypes type, final SignInWithListener listener) {
        if (type == GOOGLE) {
            helper.getUserInfo(listener);
        } else {
            listener.onFail("Not supported", PLATFORM_NOT_SUPPORT_OPERATION);
        }
    }

    @Override
    public void initialize(final AuthInitializationListener listener) {
        // No setup is needed, so the listener is signalled at once on the calling thread.
        listener.onInitialized();
    }

    @Override
    public void isSignInAvailableWith(AuthenticationTypes type, final SignInAvailabilityListener listener) {
        if (type == GOOGLE) {
            // The listener is handed to the helper, which reports through it; the boolean return
            // value is ignored here.
            helper.checkPlayServices(false, listener);
        } else {
            // Other types report unavailable through onComplete(false) instead of failing.
            listener.onComplete(false);
        }
    }

    @Override
    public void revokeAccountAccess(final AuthenticationTypes type, final OperationListener listener) {
        if (type == GOOGLE) {
            helper.revokeAccountAccess(listener);
        } else {
            listener.onFail("Not supported", PLATFORM_NOT_SUPPORT_OPERATION);
        }
    }

    @Override
    public void signInWith(final AuthenticationTypes type, final SignInWithListener listener) {
        if (type == GOOGLE) {
            helper.signIn(listener);
        } else {
            listener.onFail("Not supported", PLATFORM_NOT_SUPPORT_OPERATION);
        }
    }

    @Override
    public void signOutFrom(final AuthenticationTypes type, final OperationListener listener) {
        if (type == GOOGLE) {
            helper.signOut(listener);
        } else {
            listener.onFail("Not supported", PLATFORM_NOT_SUPPORT_OPERATION);
        }
    }
}
