/*
 * Callbacks that report whether setting the offerwall user id succeeded.
 */
package com.ellelin.mobile.api.advertising.offerwall;

public interface OfferwallUserIdListener {

    void onSetUserIdSuccess();

    void onSetUserIdFailure(String reason);
}
