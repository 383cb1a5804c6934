/*
 * Extends the pending-purchase status listener so that it also supplies a PaymentListener. DEFAULT
 * is a no-op instance that ignores every callback and always returns the same no-op payment
 * listener.
 */
package com.ellelin.mobile.api.billing;

import java.util.List;

public interface ClientPendingPurchasesStatusListener extends PendingPurchasesStatusListener {

    ClientPendingPurchasesStatusListener DEFAULT = new ClientPendingPurchasesStatusListener() {

        // This is one shared instance, so repeated getPaymentListener calls return the same
        // object.
        private final PaymentListener defaultInAppPaymentListener = new PaymentListener() {

            @Override public void onPending(PaymentOperation paymentOperation, PurchaseInfo purchaseInfo) {
                // empty
            }

            @Override public void onSuccess(PaymentOperation paymentOperation,
                    PurchaseInfo purchaseInfo, String data) {
                // empty
            }

            @Override public void onFailure(PaymentOperation paymentOperation,
                    PurchaseInfo purchaseInfo, String message, BillingErrorCode details) {
                // empty
            }
        };

        @Override public void onStatusUpdated(List<PurchaseInfo> purchaseInfo) {
            // empty
        }

        @Override public PaymentListener getPaymentListener() {
            return defaultInAppPaymentListener;
        }
    };

    PaymentListener getPaymentListener();
}
