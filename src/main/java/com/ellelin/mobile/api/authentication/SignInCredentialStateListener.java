/*
 * Callback that receives the current CredentialState, or an error with its AuthError.
 */
package com.ellelin.mobile.api.authentication;

public interface SignInCredentialStateListener {

    void onSuccess(CredentialState credentialState);

    void onFail(String error, AuthError code);
}
