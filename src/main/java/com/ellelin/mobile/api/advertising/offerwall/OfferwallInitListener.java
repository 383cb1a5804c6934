/*
 * Callbacks that report offerwall initialization success, failure, or a warning.
 */
package com.ellelin.mobile.api.advertising.offerwall;

public interface OfferwallInitListener {

    void onSuccess();

    void onFailure();

    void onWarning(String errorMSg);

}
