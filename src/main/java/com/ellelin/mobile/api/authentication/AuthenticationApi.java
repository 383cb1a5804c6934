package com.ellelin.mobile.api.authentication;

import com.ellelin.mobile.api.Api;

import java.util.List;

/**
 * The AuthenticationApi delegates authentication requests to the underlying protocol implementation.
 */
public abstract class AuthenticationApi implements Api {

    /**
     * Every public operation is final and passes its arguments on unchanged, so behaviour differs
     * only by the protocol given here.
     */
    private final AuthenticationProtocol implementation;

    /**
     * The protocol is stored as given; a null here only fails with a NullPointerException on the
     * first delegated call.
     */
    protected AuthenticationApi(final AuthenticationProtocol implementation) {
        this.implementation = implementation;
    }

    /**
     * Checks for availability of Sign In with the given auth type / provider.
     */
    public final void isSignInAvailableWith(
            AuthenticationTypes authType,
            SignInAvailabilityListener listener) {
        implementation.isSignInAvailableWith(authType, listener);
    }

    /**
     * Starts the authorization flow for Sign In with the given auth type / provider.
     * The result is reported to the supplied listener.
     */
    public final void signInWith(
            AuthenticationTypes authType,
            String url,
            SignInWithListener listener) {
        implementation.signInWith(authType, listener);
    }

    /**
     * Revokes account access for the given auth type.
     */
    public final void revokeAccountAccess(
            AuthenticationTypes authType,
            OperationListener listener) {
        implementation.revokeAccountAccess(authType, listener);
    }

    /**
     * Signs out from the given auth type.
     */
    public final void signOutFrom(
            AuthenticationTypes authType,
            OperationListener listener) {
        implementation.signOutFrom(authType, listener);
    }

    /**
     * Checks the auth credential state of Sign In with the given auth type / provider.
     */
    public final void getSignInCredentialState(
            AuthenticationTypes authType,
            SignInCredentialStateListener listener) {
        implementation.getSignInCredentialState(authType, listener);
    }

    /**
     * Returns available authentications.
     */
    public final List<AuthenticationTypes> getAvailableAuthentications() {
        return implementation.getAvailableAuthentications();
    }

    /**
     * Returns user info depending on auth type.
     */
    public final void getUserInfo(AuthenticationTypes authType, SignInWithListener listener) {
        implementation.getUserInfo(authType, listener);
    }

    @Override
    public <T extends Api> boolean haveSupport(Class<T> apiClass) {
        // Uses equals, not isAssignableFrom: only AuthenticationApi.class itself matches, so a
        // query with a subclass such as DummyAuthenticationApi.class returns false.
        return AuthenticationApi.class.equals(apiClass);
    }
}
