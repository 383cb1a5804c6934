package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback: each request answers one of these once.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
