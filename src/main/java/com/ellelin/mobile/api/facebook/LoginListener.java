/*
 * Receives the outcome of a login: the access token on success, or a call with no details on
 * failure.
 */
package com.ellelin.mobile.api.facebook;

public interface LoginListener {
    void onFail();

    void onSuccess(String userToken);
}
