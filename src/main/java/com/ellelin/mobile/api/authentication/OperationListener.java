/*
 * Callback for sign-out or revoke: success, or an error with its AuthError.
 */
package com.ellelin.mobile.api.authentication;

public interface OperationListener {
    void onSuccess();

    void onFail(String error, AuthError code);
}
