/*
 * Result callback for requestMicrosoftStoreIdKey; on Android only onFailure is ever called.
 */
package com.ellelin.mobile.api.billing;

public interface MicrosoftStoreIdKeyRequestHandler {

    void onSuccess(String s);

    void onFailure(String s, BillingErrorCode purchaseError);

}
