/*
 * Callback for adding or removing a started payment. A failure also carries the SKU and a billing
 * error code.
 */
package com.ellelin.mobile.api.billing.server;

import com.ellelin.mobile.api.billing.BillingErrorCode;

/**
 * @hide
 */
public interface StartedEventListener {

    void onFailure(StartedEventOperation operation, String sku, BillingErrorCode errorCode);

    void onSuccess(StartedEventOperation operation);

}
