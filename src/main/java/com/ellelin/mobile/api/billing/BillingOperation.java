/*
 * Wraps each billing request (active subscriptions, product details, restore, not-validated
 * purchases, purchase, subscription update and payment completion) in one object that a caller can
 * hold and run later through perform with an OperationListener. Each static factory builds one
 * private Operation implementation that captures the BillingApi, the NetworkApi, the caller's
 * listener and the arguments, and perform delegates to that implementation's execute. The
 * query-style operations check connectivity first, call the BillingApi, and pass the result to the
 * caller's listener before calling onFinished. Purchase and subscription update skip the
 * connectivity check and send store results through PurchaseOperationPaymentListener, which
 * validates and completes the payment.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.server.BillingEventHandler;
import com.ellelin.mobile.api.billing.server.BillingEventsProtocol;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;
import com.ellelin.mobile.app.Log;

import java.util.List;
import java.util.Map;

/**
 * Instances come only from the static factories, because the implicit constructor leaves
 * innerOperation null and perform and toString both dereference it.
 */
class BillingOperation {

    /**
     * Set once by the factory that created this object and never reassigned here.
     */
    private Operation innerOperation;

    /**
     * The factory takes the listener before the list, while the inner constructor takes the list
     * first, so the call below reorders them.
     */
    static BillingOperation activeSubscriptionsOperation(BillingApi api,
                                                         NetworkApi networkApi,
                                                         ActiveSubscriptionsListener subsListener,
                                                         List<String> subscriptions,
                                                         long sinceTimestamp) {

        BillingOperation op = new BillingOperation();
        op.innerOperation = new ActiveSubscriptionsOperation(api,
                networkApi,
                subscriptions,
                subsListener,
                sinceTimestamp);
        return op;
    }

    /**
     * The inAppId becomes the SKU whose payment is completed.
     */
    static BillingOperation completePaymentOperation(String inAppId,
                                                     BillingApi api,
                                                     NetworkApi networkApi,
                                                     BillingOperationHandler handler) {
        BillingOperation op = new BillingOperation();
        op.innerOperation = new CompletePaymentOperation(inAppId, api, networkApi, handler);
        return op;
    }

    /**
     * Takes no arguments beyond its collaborators; the request only fetches the list of purchases
     * that are not yet validated.
     */
    static BillingOperation notValidatedPurchasesOperation(BillingApi api,
                                                           NetworkApi networkApi,
                                                           NotValidatedPurchasesListener listener) {
        BillingOperation op = new BillingOperation();
        op.innerOperation = new NotValidatedPurchasesOperation(api, networkApi, listener);
        return op;
    }

    /**
     * The SKU list is kept by reference and converted to an array only when the operation
     * executes.
     */
    static BillingOperation productsDetailsOperation(BillingApi api,
                                                     NetworkApi networkApi,
                                                     ProductsDetailsListener detailsListener,
                                                     List<String> productsSkus) {

        BillingOperation op = new BillingOperation();
        op.innerOperation = new ProductsDetailsOperation(api,
                                                        networkApi,
                                                        productsSkus,
                                                        detailsListener);
        return op;
    }

    /**
     * The PaymentValidationListener and event manager are needed only after the store reports a
     * result, by PurchaseOperationPaymentListener.
     */
    static BillingOperation purchaseOperation(BillingApi api,
                                              NetworkApi networkApi,
                                              PaymentListener paymentListener,
                                              PaymentValidationListener pvl,
                                              String inAppId,
                                              String extra,
                                              BillingEventsProtocol eventManager) {

        BillingOperation op = new BillingOperation();
        op.innerOperation = new PurchaseOperation(api,
                networkApi,
                paymentListener,
                pvl,
                inAppId,
                extra,
                eventManager);
        return op;
    }

    /**
     * Restore takes no SKUs; the store decides which purchases come back.
     */
    static BillingOperation restoreOperation(BillingApi api,
                                             NetworkApi networkApi,
                                             PurchasesRestoreListener listener) {
        BillingOperation op = new BillingOperation();
        op.innerOperation = new PurchasesRestoreOperation(api, networkApi, listener);
        return op;
    }

    /**
     * sourceProduct is the subscription being replaced and productId the new one, and the new one
     * is what the store's result is matched against.
     */
    static BillingOperation updateSubscriptionOperation(BillingApi api,
                                                        NetworkApi networkApi,
                                                        PaymentListener paymentListener,
                                                        PaymentValidationListener pvl,
                                                        String productId,
                                                        String sourceProduct,
                                                        SubscriptionProrationMode prorationMode,
                                                        String extra,
                                                        BillingEventsProtocol eventManager) {
        BillingOperation op = new BillingOperation();
        op.innerOperation = new UpdateSubscriptionOperation(api,
            networkApi,
            paymentListener,
            pvl,
            productId,
            sourceProduct,
            prorationMode,
            extra,
            eventManager);
        return op;
    }

    /**
     * The inner operation calls listener.onFinished itself, either straight away on the no-network
     * path or from inside the BillingApi callback.
     */
    void perform(OperationListener listener) {
        innerOperation.execute(listener);
    }

    @Override
    public String toString() {
        // The inner classes do not override toString, so this appends their default Object
        // description, which names the concrete operation class.
        return super.toString() + ". inner operation: " + innerOperation.toString();
    }

    /**
     * Fetches the active subscriptions for the given SKUs since the stored timestamp.
     */
    private static class ActiveSubscriptionsOperation implements Operation {

        private final BillingApi api;
        private final NetworkApi networkApi;
        private final ActiveSubscriptionsListener subsListener;
        private final List<String> subscriptions;
        private final long timestamp;

        /*package*/ ActiveSubscriptionsOperation(BillingApi api,
                                                 NetworkApi networkApi,
                                                 List<String> subscriptions,
                                                 ActiveSubscriptionsListener subsListener,
                                                 long timestamp) {
            this.api = api;
            this.networkApi = networkApi;
            this.subsListener = subsListener;
            this.subscriptions = subscriptions;
            this.timestamp = timestamp;
        }

        @Override
        public void execute(final OperationListener listener) {
            // Without connectivity the BillingApi is never called: the caller gets
            // NO_INTERNET_CONNECTION and the operation finishes at once, on the calling thread.
            if (networkApi.isNetworkAvailable()) {
                // The array is sized to the list, so an empty list is sent as a zero-length array.
                api.getActiveSubscriptions(timestamp,
                        subscriptions.toArray(new String[subscriptions.size()]),
                        new ActiveSubscriptionsListener() {
                            @Override
                            public void onFailure(String reason, BillingErrorCode errorCode) {
                                // The caller's listener runs before onFinished. Reversing the two
                                // would signal completion before the result is delivered.
                                subsListener.onFailure(reason, errorCode);
                                listener.onFinished();
                            }

                            @Override
                            public void onSuccess(Map<String, ProductDetails> activeSubscriptions) {
                                subsListener.onSuccess(activeSubscriptions);
                                listener.onFinished();
                            }
                        });
            } else {
                Log.forClass(BillingApi.class).debug("No internet connection");
                subsListener.onFailure("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
                listener.onFinished();
            }
        }

    }// class ActiveSubscriptionsOperation

    /**
     * Has the same shape as ActiveSubscriptionsOperation but requests product details for a list
     * of SKUs.
     */
    private static class ProductsDetailsOperation implements Operation {

        private final BillingApi api;
        private final NetworkApi networkApi;
        private final ProductsDetailsListener detailsListener;
        private final List<String> productsSkus;

        /*package*/ ProductsDetailsOperation(BillingApi api,
                                             NetworkApi networkApi,
                                             List<String> productsSkus,
                                             ProductsDetailsListener detailsListener) {
            this.api = api;
            this.networkApi = networkApi;
            this.detailsListener = detailsListener;
            this.productsSkus = productsSkus;
        }

        @Override
        public void execute(final OperationListener listener) {
            if (networkApi.isNetworkAvailable()) {
                api.getProductsDetails(productsSkus.toArray(new String[productsSkus.size()]),
                        new ProductsDetailsListener() {
                            @Override
                            public void onFailure(String reason, BillingErrorCode errorCode) {
                                detailsListener.onFailure(reason, errorCode);
                                listener.onFinished();
                            }

                            @Override
                            public void onSuccess(List<ProductDetails> details) {
                                detailsListener.onSuccess(details);
                                listener.onFinished();
                            }
                        });
            } else {
                Log.forClass(BillingApi.class).debug("No internet connection");
                detailsListener.onFailure("No internet connection",
                        BillingErrorCode.NO_INTERNET_CONNECTION);
                listener.onFinished();
            }
        }
    }// class ProductsDetailsOperation

    /**
     * Restores earlier purchases. On success the caller receives the message and the array of
     * restored SKUs as they came, and then the operation finishes.
     */
    private static class PurchasesRestoreOperation implements Operation {

        private final BillingApi api;
        private final NetworkApi networkApi;
        private final PurchasesRestoreListener restoreListener;

        /*package*/ PurchasesRestoreOperation(BillingApi api,
                                              NetworkApi networkApi,
                                              PurchasesRestoreListener restoreListener) {
            this.api = api;
            this.networkApi = networkApi;
            this.restoreListener = restoreListener;
        }

        @Override
        public void execute(final OperationListener listener) {
            if (networkApi.isNetworkAvailable()) {
                api.restorePayments(new PurchasesRestoreListener() {
                    @Override
                    public void onFailure(String reason, BillingErrorCode errorCode) {
                        restoreListener.onFailure(reason, errorCode);
                        listener.onFinished();
                    }

                    @Override
                    public void onSuccess(
                        String message, String[] restoredSkus) {
                        restoreListener.onSuccess(message, restoredSkus);
                        listener.onFinished();
                    }
                });
            } else {
                Log.forClass(BillingApi.class).debug("No internet connection");
                restoreListener.onFailure("No internet connection",
                        BillingErrorCode.NO_INTERNET_CONNECTION);
                listener.onFinished();
            }
        }
    }// class PurchasesRestoreOperation

    /**
     * Turns store payment callbacks into caller callbacks. It first passes the raw result to
     * paymentListener; then, for a matching SKU, it validates the purchase and completes it.
     * Validation outcomes go to paymentValidationListener, and completion outcomes go to
     * paymentListener as PaymentOperation.COMPLETE. Purchase and subscription update share it, and
     * productSku is the SKU that the operation requested.
     */
    private static class PurchaseOperationPaymentListener implements PaymentListener {

        private final NetworkApi networkApi;
        private final BillingApi billingApi;
        private final BillingEventsProtocol eventManager;
        private final String productSku;
        private final OperationListener operationListener;
        private final PaymentListener paymentListener;
        private final PaymentValidationListener paymentValidationListener;

        PurchaseOperationPaymentListener(NetworkApi networkApi,
                                         BillingApi billingApi,
                                         BillingEventsProtocol eventManager,
                                         String productSku,
                                         OperationListener operationListener,
                                         PaymentListener paymentListener,
                                         PaymentValidationListener paymentValidationListener) {
            this.networkApi = networkApi;
            this.billingApi = billingApi;
            this.eventManager = eventManager;
            this.productSku = productSku;
            this.operationListener = operationListener;
            this.paymentListener = paymentListener;
            this.paymentValidationListener = paymentValidationListener;
        }

        @Override
        public void onFailure(PaymentOperation op,
                              PurchaseInfo purchaseInfo,
                              String reason,
                              BillingErrorCode errorCode) {

            paymentListener.onFailure(op, purchaseInfo, reason, errorCode);
            // A remove-started-payment event for the requested SKU is sent only when the user
            // cancelled; its result is only logged. Any other error code skips the event.
            if (errorCode == BillingErrorCode.USER_CANCELED) {
                eventManager.sendRemoveStartedPaymentEvent(productSku,
                    new BillingOperationHandler() {
                        @Override
                        public void onSuccess() {
                            Log.forClass(BillingApi.class).debug("sendRemoveStartedPaymentEvent OnSuccess");
                        }

                        @Override
                        public void onFailure(String reason, BillingErrorCode errorCode) {
                            Log.forClass(BillingApi.class).debug("sendRemoveStartedPaymentEvent onFailure: " + reason);
                        }
                    });
            }
            // The operation finishes right after the event is sent, without waiting for that
            // event's handler.
            operationListener.onFinished();
        }

        @Override
        public void onSuccess(PaymentOperation op, final PurchaseInfo purchaseInfo) {
            Log.forClass(BillingApi.class).debug("PurchaseOperationInAppPaymentListener OnSuccess called");

            // The success is passed on as PURCHASE whatever the op argument was, so subscription
            // updates are reported as PURCHASE at this stage too.
            paymentListener.onSuccess(PaymentOperation.PURCHASE, purchaseInfo);
            boolean showMismatchError = false;
            boolean pendingPurchaseFound = false;
            // A pending purchase is recorded with the billing api and noted in
            // pendingPurchaseFound. That flag changes only the mismatch message below, and
            // validation still runs if the SKU matches.
            if (purchaseInfo.getPending()) {
                Log.forClass(BillingApi.class).debug("PurchaseOperationInAppPaymentListener OnSuccess isPending");
                billingApi.addPendingPurchase(purchaseInfo);
                pendingPurchaseFound = true;
            }
            // Validation runs only when the store returned the requested SKU; any other SKU sets
            // showMismatchError. Example: the request was for "gold", the store returns a pending
            // "silver", and the caller gets the pending-purchases failure.
            if (purchaseInfo.getSku().equals(productSku)) {
                Log.forClass(BillingApi.class).debug("PurchaseOperationInAppPaymentListener OnSuccess, and purchaseInfo.getInAppId().equals(inApp) is true, validation required");
                if (networkApi.isNetworkAvailable()) {
                    // Validation has three outcomes. On success, the caller is told and the
                    // payment is completed. On failure, VALIDATION_ERROR is reported, and the
                    // payment is completed only if isPaymentComplete is true. On a pending result,
                    // onPending is reported and nothing is completed.
                    billingApi.validatePayment(purchaseInfo, new BillingEventHandler() {
                        @Override
                        public void onSuccess(String response) {
                            paymentValidationListener.onSuccess(purchaseInfo, response);
                            Log.forClass(BillingApi.class).debug("validatePayment onSuccess");
                            // The completion result reaches paymentListener as COMPLETE. The
                            // caller thus gets a second onSuccess or onFailure after the earlier
                            // PURCHASE callback.
                            billingApi.completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {

                                @Override
                                public void onSuccess() {
                                    Log.forClass(BillingApi.class).debug("completePayment OnSuccess");
                                    paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                }

                                @Override
                                public void onFailure(String reason,
                                                      BillingErrorCode errorCode) {
                                    Log.forClass(BillingApi.class).debug("completePayment onFailure: " + reason);
                                    paymentListener.onFailure(PaymentOperation.COMPLETE,
                                        purchaseInfo,
                                        reason,
                                        errorCode);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Boolean isPaymentComplete, String reason) {
                            paymentValidationListener.onFailure(purchaseInfo,
                                    reason, BillingErrorCode.VALIDATION_ERROR);
                            // When isPaymentComplete is false nothing more happens: there is no
                            // completion call and no COMPLETE callback.
                            if (isPaymentComplete) {
                                Log.forClass(BillingApi.class).debug("validatePayment onFailure");
                                billingApi.completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {

                                    @Override
                                    public void onSuccess() {
                                        Log.forClass(BillingApi.class).debug("completePayment OnSuccess");
                                        paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                    }

                                    @Override
                                    public void onFailure(String reason,
                                                          BillingErrorCode errorCode) {
                                        Log.forClass(BillingApi.class).debug("completePayment onFailure: " + reason);
                                        paymentListener.onFailure(PaymentOperation.COMPLETE,
                                            purchaseInfo,
                                            reason,
                                            errorCode);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onPendingPurchase(String reason) {
                            paymentValidationListener.onPending(purchaseInfo);
                        }
                    });
                } else {
                    Log.forClass(BillingApi.class).debug("No internet connection");
                    // Without connectivity, validation is reported as failed with
                    // NO_INTERNET_CONNECTION and the payment is not completed.
                    paymentValidationListener.
                            onFailure(purchaseInfo,
                                    "No internet connection",
                                    BillingErrorCode.NO_INTERNET_CONNECTION);
                }
            } else {
                Log.forClass(BillingApi.class).debug("PurchaseOperationInAppPaymentListener OnSuccess but purchaseInfo.getInAppId().equals(inApp) is not true");
                showMismatchError = true;
            }
            // Runs only on a SKU mismatch. If pendingPurchaseFound is true, the caller gets the
            // pending-only message; otherwise it gets the not-in-the-purchased-list message. Both
            // carry BILLING_OPERATION_FAILED.
            if (showMismatchError) {
                String message = pendingPurchaseFound ?
                    "Validation failed because there are only pending purchases" :
                    "No purchase in the purchased list";
                Log.forClass(BillingApi.class).debug("PurchaseOperationPaymentListener.OnSuccess: " + message);
                paymentValidationListener.
                    onFailure(
                        purchaseInfo,
                        message,
                        BillingErrorCode.BILLING_OPERATION_FAILED);
            }
            // Every success path reaches this line. It does not wait for the validatePayment or
            // completePayment callbacks, which may therefore arrive after the operation is
            // reported finished.
            operationListener.onFinished();
        }
    }

    /**
     * Moves a subscription from oldProductSku to productSku with the given proration mode. No
     * connectivity check is made here, and the store's result is matched against the new
     * productSku.
     */
    private static class UpdateSubscriptionOperation implements Operation {

        private final BillingApi api;
        private final NetworkApi networkApi;
        private final PaymentValidationListener paymentValidationListener;
        private final PaymentListener paymentListener;
        private final BillingEventsProtocol eventManager;
        private final String productSku;
        private final String oldProductSku;
        private final SubscriptionProrationMode prorationMode;
        private final String extra;

        UpdateSubscriptionOperation(BillingApi api, NetworkApi networkApi,
                                    PaymentListener paymentListener,
                                    PaymentValidationListener pvl,
                                    String productSku,
                                    String oldProductSku,
                                    SubscriptionProrationMode prorationMode,
                                    String extra,
                                    BillingEventsProtocol eventManager) {
            this.api = api;
            this.networkApi = networkApi;
            this.paymentValidationListener = pvl;
            this.paymentListener = paymentListener;
            this.eventManager = eventManager;
            this.productSku = productSku;
            this.oldProductSku = oldProductSku;
            this.prorationMode = prorationMode;
            this.extra = extra;
        }

        @Override
        public void execute(final OperationListener listener) {
            // The OperationListener goes into the payment listener, which calls onFinished; this
            // method never finishes the operation itself.
            api.updateSubscription(
                productSku,
                oldProductSku,
                prorationMode,
                extra,
                new PurchaseOperationPaymentListener(networkApi,
                    api,
                    eventManager,
                    productSku,
                    listener,
                    paymentListener,
                    paymentValidationListener));
        }
    }// class UpdateSubscriptionOperation

    /**
     * Starts a purchase of productSku with the extra payload. As with the update, there is no
     * connectivity check, and the PaymentListener callback drives validation, completion and
     * onFinished.
     */
    private static class PurchaseOperation implements Operation {

        private final BillingApi api;
        private final NetworkApi networkApi;
        private final PaymentValidationListener paymentValidationListener;
        private final PaymentListener paymentListener;
        private final BillingEventsProtocol eventManager;
        private final String productSku;
        private final String extra;

        /*package*/ PurchaseOperation(BillingApi api, NetworkApi networkApi,
                                      PaymentListener paymentListener,
                                      PaymentValidationListener pvl,
                                      String inAppId,
                                      String extra,
                                      BillingEventsProtocol eventManager) {
            this.api = api;
            this.networkApi = networkApi;
            this.paymentValidationListener = pvl;
            this.paymentListener = paymentListener;
            this.eventManager = eventManager;
            // The factory's inAppId is stored as productSku. It is both the SKU sent to
            // makePayment and the SKU the store's result must match.
            this.productSku = inAppId;
            this.extra = extra;
        }

        @Override
        public void execute(final OperationListener listener) {
            api.makePayment(productSku,
                extra,
                new PurchaseOperationPaymentListener(networkApi,
                    api,
                    eventManager,
                    productSku,
                    listener,
                    paymentListener,
                    paymentValidationListener));
        }
    }

    /**
     * Completes the payment for one SKU through innerCompletePayment, while
     * PurchaseOperationPaymentListener uses completePayment instead. The outcome reaches the
     * caller's handler before the operation finishes.
     */
    private static class CompletePaymentOperation implements Operation {

        private final String productSku;
        private final BillingApi api;
        private final NetworkApi networkApi;
        private final BillingOperationHandler billingOperationHandler;

        /*package*/ CompletePaymentOperation(String inAppId,
                                             BillingApi api,
                                             NetworkApi networkApi,
                                             BillingOperationHandler handler) {
            this.productSku = inAppId;
            this.api = api;
            this.networkApi = networkApi;
            this.billingOperationHandler = handler;
        }

        @Override
        public void execute(final OperationListener listener) {
            if (networkApi.isNetworkAvailable()) {
                // Both callbacks hand the result to the caller first and then call onFinished, the
                // same order as in the other query operations.
                api.innerCompletePayment(productSku, new BillingOperationHandler() {
                    @Override
                    public void onSuccess() {
                        billingOperationHandler.onSuccess();
                        listener.onFinished();
                    }

                    @Override
                    public void onFailure(String reason, BillingErrorCode errorCode) {
                        billingOperationHandler.onFailure(reason, errorCode);
                        listener.onFinished();
                    }
                });
            } else {
                Log.forClass(BillingApi.class).debug("No internet connection");
                billingOperationHandler.
                        onFailure("No internet connection",
                                BillingErrorCode.NO_INTERNET_CONNECTION);
                listener.onFinished();
            }
        }
    }

    /**
     * Requests purchases that are not yet validated through innerRequestNotValidatedPurchases, and
     * passes the list on as received.
     */
    private static class NotValidatedPurchasesOperation implements Operation {

        private final BillingApi api;
        private final NetworkApi networkApi;
        private final NotValidatedPurchasesListener notValidatedPurchasesListener;

        NotValidatedPurchasesOperation(BillingApi api,
                                       NetworkApi networkApi,
                                       NotValidatedPurchasesListener listener) {
            this.api = api;
            this.networkApi = networkApi;
            this.notValidatedPurchasesListener = listener;
        }

        @Override
        public void execute(final OperationListener listener) {
            if (networkApi.isNetworkAvailable()) {
                api.innerRequestNotValidatedPurchases(
                    new NotValidatedPurchasesListener() {
                        @Override
                        public void onFailure(String reason, BillingErrorCode errorCode) {
                            notValidatedPurchasesListener.onFailure(reason, errorCode);
                            listener.onFinished();
                        }

                        @Override
                        public void onSuccess(List<PurchaseInfo> purchaseInfoList) {
                            notValidatedPurchasesListener.onSuccess(purchaseInfoList);
                            listener.onFinished();
                        }
                    });
            } else {
                Log.forClass(BillingApi.class).debug("No internet connection");
                notValidatedPurchasesListener.
                        onFailure("No internet connection",
                                BillingErrorCode.NO_INTERNET_CONNECTION);
                listener.onFinished();
            }
        }
    }

    /**
     * Each implementation here calls listener.onFinished once for each result callback it
     * receives, or once directly when there is no network.
     */
    private interface Operation {
        void execute(OperationListener listener);
    }
}// BillingOperation
