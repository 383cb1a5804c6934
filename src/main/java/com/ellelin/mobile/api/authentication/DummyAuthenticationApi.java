/*
 * Provides an AuthenticationApi whose private stateless protocol does no real authentication and
 * answers each call at once on the caller's thread. Sign-in is reported unavailable and fails with
 * SIGN_IN_FAILED, credentials read as NOT_AUTHORIZED, and user info is an empty UserInfo, while
 * revoke, sign-out and initialize always report success.
 */
package com.ellelin.mobile.api.authentication;

import java.util.LinkedList;
import java.util.List;

public final class DummyAuthenticationApi extends AuthenticationApi {

    public DummyAuthenticationApi() {
        super(new DummyAuthenticationProtocol());
    }

    private static final class DummyAuthenticationProtocol implements AuthenticationProtocol {

        @Override
        public void isSignInAvailableWith(final AuthenticationTypes authType, final SignInAvailabilityListener listener) {
            listener.onComplete(false);
        }

        @Override
        public void signInWith(final AuthenticationTypes authType, final SignInWithListener listener) {
            listener.onFail("Not supported", AuthError.SIGN_IN_FAILED);
        }

        @Override
        public void revokeAccountAccess(final AuthenticationTypes authType, final OperationListener listener) {
            // Succeeds whether or not anything was signed in, so callers never see a failure from
            // revoke or sign-out here.
            listener.onSuccess();
        }

        @Override
        public void signOutFrom(final AuthenticationTypes authType, final OperationListener listener) {
            listener.onSuccess();
        }

        @Override
        public void getSignInCredentialState(AuthenticationTypes authType, final SignInCredentialStateListener listener) {
            listener.onSuccess(CredentialState.NOT_AUTHORIZED);
        }

        @Override
        public List<AuthenticationTypes> getAvailableAuthentications() {
            // A new empty list on each call, so a caller that mutates it affects no later result.
            return new LinkedList<>();
        }

        @Override
        public void getUserInfo(AuthenticationTypes authType, final SignInWithListener listener) {
            listener.onSuccess(new UserInfo());
        }

        @Override
        public void initialize(final AuthInitializationListener listener) {
            listener.onInitialized();
        }
    }
}
