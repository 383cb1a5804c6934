/*
 * Receives restored purchases as a JSON string, or a failure and code.
 */
package com.ellelin.mobile.api.billing;

public interface PurchasesRestoreListener
{
    void onSuccess(String json);
    void onFailure(String message, BillingErrorCode code);
}
