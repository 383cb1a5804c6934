/*
 * Reports a successful refund request, or its failure message and code.
 */
package com.ellelin.mobile.api.billing;

public interface RefundRequestListener {
    void onSuccess();

    void onFailure(String message, BillingErrorCode code);
}
