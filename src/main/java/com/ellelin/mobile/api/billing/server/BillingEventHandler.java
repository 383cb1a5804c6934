/*
 * Callback for server payment events: failure with a flag saying whether to complete anyway,
 * success, or a pending purchase.
 */
package com.ellelin.mobile.api.billing.server;

/**
 * @hide
 */
public interface BillingEventHandler {

    void onFailure(Boolean shouldComplete, String message);

    void onSuccess(String validationResult);

    void onPendingPurchase(String message);

}
