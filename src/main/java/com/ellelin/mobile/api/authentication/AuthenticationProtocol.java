/*
 * Contract for each backing implementation. Apart from getAvailableAuthentications, results arrive
 * through listeners rather than return values. Every call that depends on a type takes an
 * AuthenticationTypes, so one implementation can accept some types and reject others. The native
 * bridge looks implementations up by handle and forwards these calls.
 */
package com.ellelin.mobile.api.authentication;

import java.util.List;

public interface AuthenticationProtocol {
    List<AuthenticationTypes> getAvailableAuthentications();

    void getSignInCredentialState(final AuthenticationTypes type, final SignInCredentialStateListener listener);

    void getUserInfo(final AuthenticationTypes type, final SignInWithListener listener);

    // Initialize the authentication module.
    void initialize(final AuthInitializationListener listener);

    // Check if the user can login with this authentication type.
    void isSignInAvailableWith(final AuthenticationTypes type, final SignInAvailabilityListener listener);

    void revokeAccountAccess(final AuthenticationTypes type, final OperationListener listener);

    void signInWith(final AuthenticationTypes type, final SignInWithListener listener);

    void signOutFrom(final AuthenticationTypes type, final OperationListener listener);
}
