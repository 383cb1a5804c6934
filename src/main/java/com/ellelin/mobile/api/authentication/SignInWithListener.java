/*
 * Callback for sign-in results: user details on success, or an error with its AuthError.
 */
package com.ellelin.mobile.api.authentication;

public interface SignInWithListener {
    void onSuccess(UserInfo userInfo);
    void onFail(String error, AuthError code);
}
