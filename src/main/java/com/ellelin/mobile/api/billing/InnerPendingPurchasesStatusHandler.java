/*
 * Tracks purchases by SKU. When the billing layer reports a status, each purchase that is no
 * longer pending is validated with the server and then completed, and every step is forwarded to a
 * client listener. onStatusUpdated drives the chain: it reports the purchase as a success, calls
 * validatePayment, then calls completePayment; after a validation failure, completion runs only
 * when shouldComplete is true. A completed purchase is put back into the map under its SKU, and
 * the whole map is sent to the registered client. After that send, entries whose getPending() is
 * false are dropped. Callbacks fall back to ClientPendingPurchasesStatusListener.DEFAULT when no
 * client is set, but the map is sent only to a real listener.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.server.BillingEventHandler;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.app.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @hide
 */
class InnerPendingPurchasesStatusHandler implements PendingPurchasesStatusListener {

    private final BillingApi api;
    /**
     * Keyed by SKU, so a later purchase with the same SKU replaces the earlier entry. An entry
     * stays here until it has been sent to a client listener and is found to be not pending.
     */
    private final Map<String, PurchaseInfo> pendingPurchases = new HashMap<>();

    /**
     * Null means no client is registered. Callbacks then go to DEFAULT through getClientListener,
     * and sendCompletedAndPendingPayments skips delivery.
     */
    private ClientPendingPurchasesStatusListener clientPendingPurchasesStatusListener = null;

    InnerPendingPurchasesStatusHandler(BillingApi api) {
        this.api = api;
    }

    /**
     * Runs only after completePayment succeeds. It stores the purchase under its SKU so that the
     * snapshot sent next includes it.
     */
    private void completePaymentSuccess(PurchaseInfo purchaseInfo) {
        pendingPurchases.put(purchaseInfo.getSku(), purchaseInfo);
        sendCompletedAndPendingPayments();
    }

    private ClientPendingPurchasesStatusListener getClientListener() {
        return clientPendingPurchasesStatusListener == null ?
                ClientPendingPurchasesStatusListener.DEFAULT : clientPendingPurchasesStatusListener;
    }

    /**
     * Removal goes through the iterator, because removing through the map while walking keySet
     * would throw ConcurrentModificationException.
     */
    private void removeCompletedPayments() {
        Iterator<String> iterator = pendingPurchases.keySet().iterator();
        while (iterator.hasNext()) {
            if (!pendingPurchases.get(iterator.next()).getPending()) {
                iterator.remove();
            }
        }
    }

    /**
     * If no client listener is set, nothing is sent and nothing is removed. Completed entries then
     * stay in the map until a listener is set and another completion triggers a send.
     */
    private void sendCompletedAndPendingPayments() {
        if (clientPendingPurchasesStatusListener != null) {
            // The client gets a copy of the values, so dropping completed entries afterwards does
            // not change the list it received.
            clientPendingPurchasesStatusListener.onStatusUpdated(new ArrayList<>(pendingPurchases.values()));
            removeCompletedPayments();
        }
    }

    /**
     * Stores the purchase without notifying anyone. It is sent only with the next completion
     * snapshot.
     */
    void addPendingPurchase(PurchaseInfo purchaseInfo) {
        Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler.addPendingPurchase: purchaseInfo = " + purchaseInfo);
        pendingPurchases.put(purchaseInfo.getSku(), purchaseInfo);
    }

    @Override
    public void onStatusUpdated(final List<PurchaseInfo> list) {
        // Purchases still pending are skipped here; only those whose getPending() is false go
        // through validation.
        for (final PurchaseInfo purchaseInfo : list) {
            if (!purchaseInfo.getPending()) {
                // The purchase success is reported before server validation starts, so the client
                // hears of it even if validation later fails.
                getClientListener().getPaymentListener().onSuccess(PaymentOperation.PURCHASE, purchaseInfo);

                api.validatePayment(purchaseInfo, new BillingEventHandler() {
                    @Override
                    public void onFailure(Boolean shouldComplete, String message) {
                        Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler validatePayment onFailure, message: " + message);
                        getClientListener().getPaymentValidationListener().onFailure(purchaseInfo, message, BillingErrorCode.VALIDATION_ERROR);
                        // When shouldComplete is false, the purchase is only reported as a
                        // validation failure and is neither completed nor stored.
                        if (shouldComplete) {
                            api.completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                                @Override
                                public void onFailure(String message, BillingErrorCode billingErrorCode) {
                                    Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler completePayment onFailure, message: " + message);
                                    getClientListener().getPaymentListener().onFailure(PaymentOperation.COMPLETE, purchaseInfo, message, billingErrorCode);
                                }

                                @Override
                                public void onSuccess() {
                                    Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler completePayment onSuccess, purchaseInfo = " + purchaseInfo);
                                    getClientListener().getPaymentListener().onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                    completePaymentSuccess(purchaseInfo);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(String message) {
                        Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler validatePayment onSuccess, purchaseInfo = " + purchaseInfo);
                        getClientListener().getPaymentValidationListener().onSuccess(purchaseInfo, message);

                        // Completion follows a successful validation. Failure is reported as a
                        // COMPLETE operation with the server's error code, and the purchase is not
                        // stored.
                        api.completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                            @Override
                            public void onFailure(String message, BillingErrorCode billingErrorCode) {
                                Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler completePayment onFailure, message: " + message);
                                getClientListener().getPaymentListener().onFailure(PaymentOperation.COMPLETE, purchaseInfo, message, billingErrorCode);
                            }

                            @Override
                            public void onSuccess() {
                                Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler completePayment onSuccess, purchaseInfo = " + purchaseInfo);
                                getClientListener().getPaymentListener().onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                completePaymentSuccess(purchaseInfo);
                            }
                        });
                    }

                    @Override
                    public void onPendingPurchase(String message) {
                        Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler validatePayment onPendingPurchase, message: " + message);
                        // A pending validation result is only reported; the purchase is neither
                        // completed nor stored in the map.
                        getClientListener().getPaymentValidationListener().onPending(purchaseInfo);
                    }
                });
            }
        }
    }

    void removeClientPendingPurchasesStatusListener() {
        this.clientPendingPurchasesStatusListener = null;
    }

    void setClientPendingPurchasesStatusListener(ClientPendingPurchasesStatusListener clientPendingPurchasesStatusListener) {
        this.clientPendingPurchasesStatusListener = clientPendingPurchasesStatusListener;
    }
}
