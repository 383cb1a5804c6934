/*
 * Result callbacks for makePayment and updateSubscription. The PaymentOperation argument tells
 * which stage, purchase, validation or completion, the event belongs to.
 */
package com.ellelin.mobile.api.billing;

public interface PaymentListener {

    void onPending(PaymentOperation operation, PurchaseInfo purchaseInfo);

    void onSuccess(PaymentOperation operation, PurchaseInfo purchaseInfo, String validationUrl);

    void onFailure(PaymentOperation operation, PurchaseInfo purchaseInfo, String message, BillingErrorCode errorCode);

}
