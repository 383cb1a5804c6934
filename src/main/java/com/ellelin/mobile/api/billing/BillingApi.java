/*
 * Coordinates store purchases with a server-side billing event protocol. A purchase or
 * subscription change first sends a start-payment event, then queues the store operation; if that
 * event fails, the code checks the not-validated purchases for the same product instead. Store
 * requests that go through performOperation run one at a time from a FIFO queue, and each starts
 * only after the previous one reports it has finished. Validation sends a platform-specific
 * payment event, and an accepted or removable validation is followed by a queued completePayment.
 * initialize must run before the other methods, because it supplies the device, network and event
 * collaborators and subscribes to network changes that can clear the queue.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.Api;
import com.ellelin.mobile.api.DeviceApi;
import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.server.BillingEventHandler;
import com.ellelin.mobile.api.billing.server.BillingEventsProtocol;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;
import com.ellelin.mobile.api.billing.server.ServerSubscriptionData;
import com.ellelin.mobile.api.billing.server.StartedEventListener;
import com.ellelin.mobile.api.billing.server.StartedEventOperation;
import com.ellelin.mobile.network.NetworkStateListener;
import com.ellelin.mobile.sucre.Option;
import com.ellelin.mobile.sucre.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json2.JSONObject;

public abstract class BillingApi implements Api, NetworkStateListener {

    /**
     * Message that restorePurchases reports, together with NOT_FATAL_ERROR, when the store returns
     * an empty sku array.
     */
    private static final String WARNING_NO_TRANSACTIONS_FOUND = "No transactions found";
    public static final String TAG = "BillingApi";
    /**
     * Filled only by addSubscriptionStatusListener and emptied by
     * removeSubscriptionStatusListener. Being an ArrayList, it can hold the same listener twice,
     * and each remove drops only the first match.
     */
    private ArrayList<SubscriptionStatusListener> subscriptionStatusListeners = new ArrayList<>();
    /**
     * Subscription records already known to the server. validateNotValidatedPurchases matches them
     * against a purchase's transaction id so it can skip server validation. Null is allowed and
     * counts as no matches.
     */
    private List<? extends ServerSubscriptionData> subscriptionsData;
    /**
     * Becomes true only in the implementation's initialization success callback, and it is set
     * before the caller's listener runs.
     */
    private boolean isInitialized = false;

    /**
     * Recovery path taken after a start event fails. It searches the not-validated purchases for
     * one with the sku being bought. If none is found, it removes the started-payment record and
     * calls makePayment again. If one is found, it validates and completes that purchase first,
     * and success again leads back into makePayment for the requested product.
     */
    private class BuyOperationNotValidatedPurchasesListener implements NotValidatedPurchasesListener {

        private final ProductDetails productDetails;
        private final String itemId;
        private final String extra;
        private final PaymentListener paymentListener;
        private final StartedEventListener startedEventListener;
        private final PaymentValidationListener paymentValidationListener;

        BuyOperationNotValidatedPurchasesListener(
                ProductDetails productDetails,
                String itemId,
                String extra,
                PaymentListener paymentListener,
                StartedEventListener startedEventListener,
                PaymentValidationListener paymentValidationListener
        ) {
            this.productDetails = productDetails;
            this.itemId = itemId;
            this.extra = extra;
            this.paymentListener = paymentListener;
            this.startedEventListener = startedEventListener;
            this.paymentValidationListener = paymentValidationListener;
        }

        /**
         * The not-validated request itself failed, so the failure is reported as a PURCHASE
         * failure with no purchase info, because no purchase was matched.
         */
        public void onFailure(String error, BillingErrorCode code) {
            paymentListener.onFailure(PaymentOperation.PURCHASE, null, error, code);
        }

        public void onSuccess(List<PurchaseInfo> notValidated) {
            // Stays null when the list is empty or no sku matches, and that null selects the
            // remove-started-event branch below.
            PurchaseInfo purchaseForProduct = null;

            // Only the first purchase with the same sku is used. With notValidated [A sku "gold",
            // B sku "coins"] and a product sku of "coins", B is validated and A is left for a
            // later restore.
            for (PurchaseInfo nvpp : notValidated) {
                if (nvpp.getSku().equals(productDetails.getSku())) {
                    purchaseForProduct = nvpp;
                    break;
                }
            }

            if (purchaseForProduct == null) {
                // No earlier purchase is blocking this product, so the started-payment record is
                // removed and, on success, the whole makePayment flow runs again.
                eventManager.sendRemoveStartedPaymentEvent(
                        productDetails.getSku(),
                        new SendRemoveStartedPaymentEventHandler(
                                productDetails,
                                itemId,
                                extra,
                                paymentListener,
                                startedEventListener,
                                paymentValidationListener
                        )
                );
            } else {
                // An earlier purchase of the same sku exists, so it is validated and completed
                // before any new purchase is attempted.
                validatePayment(
                        purchaseForProduct,
                        new ValidatePaymentHandler(
                                purchaseForProduct,
                                productDetails,
                                extra,
                                paymentListener,
                                startedEventListener,
                                paymentValidationListener
                        )
                );
            }

        }
    }

    /**
     * Handles the server's validation reply for an earlier purchase found during buy recovery.
     * Only a successful validation leads on to a new purchase.
     */
    private class ValidatePaymentHandler implements BillingEventHandler {

        private final PurchaseInfo purchaseForProduct;
        private final ProductDetails productDetails;
        private final String extra;
        private final PaymentListener paymentListener;
        private final StartedEventListener startedEventListener;
        private final PaymentValidationListener paymentValidationListener;

        ValidatePaymentHandler(
                PurchaseInfo purchaseForProduct,
                ProductDetails productDetails,
                String extra,
                PaymentListener paymentListener,
                StartedEventListener startedEventListener,
                PaymentValidationListener paymentValidationListener
        ) {
            this.purchaseForProduct = purchaseForProduct;
            this.productDetails = productDetails;
            this.extra = extra;
            this.paymentListener = paymentListener;
            this.startedEventListener = startedEventListener;
            this.paymentValidationListener = paymentValidationListener;
        }

        @Override
        public void onSuccess(final String itemId) {
            // The validation listener is told first, with the item id returned by the server. The
            // completion is queued after that.
            paymentValidationListener.onSuccess(purchaseForProduct, itemId);
            completePayment(
                    purchaseForProduct.getSku(),
                    new SuccessValidationCompletePaymentHandler(
                            purchaseForProduct,
                            productDetails,
                            itemId,
                            extra,
                            paymentListener,
                            startedEventListener,
                            paymentValidationListener
                    )
            );
        }

        @Override
        public void onFailure(Boolean shouldRemove, String error) {
            paymentValidationListener.onFailure(purchaseForProduct, error, BillingErrorCode.VALIDATION_ERROR);
            // The purchase is completed only when the server asks for removal. Otherwise it stays
            // not validated, the PaymentListener gets no callback, and no new purchase is started.
            if (shouldRemove) {
                completePayment(
                        purchaseForProduct.getSku(),
                        new FailureValidationCompletePaymentHandler(
                                purchaseForProduct,
                                paymentListener
                        )
                );
            }
        }

        @Override
        public void onPendingPurchase(String itemId) {
            // A pending purchase is only reported. It is neither completed nor followed by a new
            // purchase.
            paymentValidationListener.onPending(purchaseForProduct);
        }
    }

    /**
     * Runs after an earlier, validated purchase has been completed. It reports COMPLETE success
     * and then starts makePayment again for the product originally requested.
     */
    private class SuccessValidationCompletePaymentHandler implements BillingOperationHandler {

        private final PurchaseInfo purchaseForProduct;
        private final ProductDetails productDetails;
        /**
         * Filled from the item id that the server returned during validation, so the retried
         * makePayment sends that id rather than the one the caller first passed.
         */
        private final String itemId;
        private final String extra;
        private final PaymentListener paymentListener;
        private final StartedEventListener startedEventListener;
        private final PaymentValidationListener paymentValidationListener;

        SuccessValidationCompletePaymentHandler(
                PurchaseInfo purchaseForProduct,
                ProductDetails productDetails,
                String itemId,
                String extra,
                PaymentListener paymentListener,
                StartedEventListener startedEventListener,
                PaymentValidationListener paymentValidationListener
        ) {
            this.purchaseForProduct = purchaseForProduct;
            this.productDetails = productDetails;
            this.itemId = itemId;
            this.extra = extra;
            this.paymentListener = paymentListener;
            this.startedEventListener = startedEventListener;
            this.paymentValidationListener = paymentValidationListener;
        }

        @Override
        public void onFailure(String error, BillingErrorCode code) {
            // A completion failure ends the flow here, and makePayment is not retried.
            paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseForProduct, error, code);
        }

        @Override
        public void onSuccess() {
            paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseForProduct);
            makePayment(
                    productDetails,
                    itemId,
                    extra,
                    paymentListener,
                    startedEventListener,
                    paymentValidationListener
            );
        }
    }

    /**
     * Needs no outer state, so it is static. It only reports the completion result for a purchase
     * the server rejected, and it never starts a new purchase.
     */
    private static class FailureValidationCompletePaymentHandler implements BillingOperationHandler {

        private final PurchaseInfo purchaseForProduct;
        private final PaymentListener paymentListener;

        FailureValidationCompletePaymentHandler(PurchaseInfo purchaseForProduct, PaymentListener paymentListener) {
            this.purchaseForProduct = purchaseForProduct;
            this.paymentListener = paymentListener;
        }

        @Override
        public void onFailure(String error, BillingErrorCode code) {
            paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseForProduct, error, code);
        }

        @Override
        public void onSuccess() {
            paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseForProduct);
        }
    }

    /**
     * Handles the server's reply to the start-payment event sent by makePayment. On success it
     * queues the store purchase; on failure it falls back to recovery.
     */
    private class SendStartPaymentEventHandler implements BillingOperationHandler {

        /**
         * The outer instance, handed to the purchase operation it queues.
         */
        private final BillingApi billingApi;
        private final NetworkApi networkApi;
        private final ProductDetails productDetails;
        private final String itemId;
        private final String extra;
        private final StartedEventListener startedEventListener;
        private final PaymentListener paymentListener;
        private final PaymentValidationListener paymentValidationListener;

        SendStartPaymentEventHandler(
                BillingApi billingApi,
                NetworkApi networkApi,
                ProductDetails productDetails,
                String itemId,
                String extra,
                PaymentListener paymentListener,
                StartedEventListener startedEventListener,
                PaymentValidationListener paymentValidationListener
        ) {
            this.billingApi = billingApi;
            this.networkApi = networkApi;
            this.productDetails = productDetails;
            this.itemId = itemId;
            this.extra = extra;
            this.startedEventListener = startedEventListener;
            this.paymentListener = paymentListener;
            this.paymentValidationListener = paymentValidationListener;
        }

        @Override
        public void onFailure(String error, BillingErrorCode code) {
            // The start event failed. After the listener is notified, a not-validated purchases
            // request is queued, and its recovery listener may re-enter makePayment.
            startedEventListener.onFailure(StartedEventOperation.ADD, error, code);
            requestNotValidatedPurchases(
                    new BuyOperationNotValidatedPurchasesListener(
                            productDetails,
                            itemId,
                            extra,
                            paymentListener,
                            startedEventListener,
                            paymentValidationListener)
            );
        }

        @Override
        public void onSuccess() {
            startedEventListener.onSuccess(StartedEventOperation.ADD);
            // The store purchase is queued, not run at once, so it waits behind any operation
            // already in progress. eventManager is passed along to the operation.
            performOperation(
                    BillingOperation.purchaseOperation(
                            billingApi,
                            networkApi,
                            paymentListener,
                            paymentValidationListener,
                            productDetails.getSku(),
                            extra,
                            eventManager
                    )
            );
        }
    }

    /**
     * Same role as SendStartPaymentEventHandler, but on success it queues a subscription update
     * that carries the old sku and the proration mode.
     */
    private class SendStartUpdateSubscriptionEventHandler implements BillingOperationHandler {

        private final BillingApi billingApi;
        private final NetworkApi networkApi;
        private final ProductDetails productDetails;
        private final String oldProductSku;
        private final SubscriptionProrationMode prorationMode;
        private final String itemId;
        private final String extra;
        private final StartedEventListener startedEventListener;
        private final PaymentListener paymentListener;
        private final PaymentValidationListener paymentValidationListener;

        SendStartUpdateSubscriptionEventHandler(
                BillingApi billingApi,
                NetworkApi networkApi,
                ProductDetails productDetails,
                String itemId,
                String oldProductSku,
                SubscriptionProrationMode prorationMode,
                String extra,
                PaymentListener paymentListener,
                StartedEventListener startedEventListener,
                PaymentValidationListener paymentValidationListener
        ) {
            this.billingApi = billingApi;
            this.networkApi = networkApi;
            this.productDetails = productDetails;
            this.oldProductSku = oldProductSku;
            this.prorationMode = prorationMode;
            this.itemId = itemId;
            this.extra = extra;
            this.startedEventListener = startedEventListener;
            this.paymentListener = paymentListener;
            this.paymentValidationListener = paymentValidationListener;
        }

        @Override
        public void onFailure(String error, BillingErrorCode code) {
            // Failure recovery is the same listener that makePayment uses. It receives neither
            // oldProductSku nor prorationMode.
            startedEventListener.onFailure(StartedEventOperation.ADD, error, code);
            requestNotValidatedPurchases(
                    new BuyOperationNotValidatedPurchasesListener(
                            productDetails,
                            itemId,
                            extra,
                            paymentListener,
                            startedEventListener,
                            paymentValidationListener
                    )
            );
        }

        @Override
        public void onSuccess() {
            startedEventListener.onSuccess(StartedEventOperation.ADD);
            performOperation(
                    BillingOperation.updateSubscriptionOperation(
                            billingApi,
                            networkApi,
                            paymentListener,
                            paymentValidationListener,
                            productDetails.getSku(),
                            oldProductSku,
                            prorationMode,
                            extra,
                            eventManager
                    )
            );
        }
    }

    /**
     * Handles removal of the started-payment record when no not-validated purchase matched the
     * requested sku.
     */
    private class SendRemoveStartedPaymentEventHandler implements BillingOperationHandler {

        private final ProductDetails productDetails;
        private final String itemId;
        private final String extra;
        private final PaymentListener paymentListener;
        private final StartedEventListener startedEventListener;
        private final PaymentValidationListener paymentValidationListener;

        SendRemoveStartedPaymentEventHandler(
                ProductDetails productDetails,
                String itemId,
                String extra,
                PaymentListener paymentListener,
                StartedEventListener startedEventListener,
                PaymentValidationListener paymentValidationListener
        ) {
            this.productDetails = productDetails;
            this.itemId = itemId;
            this.extra = extra;
            this.paymentListener = paymentListener;
            this.startedEventListener = startedEventListener;
            this.paymentValidationListener = paymentValidationListener;
        }

        @Override
        public void onSuccess() {
            // Once the record is removed, the purchase is attempted again from the start, which
            // sends a new start-payment event.
            startedEventListener.onSuccess(StartedEventOperation.REMOVE);
            makePayment(
                    productDetails,
                    itemId,
                    extra,
                    paymentListener,
                    startedEventListener,
                    paymentValidationListener
            );
        }

        @Override
        public void onFailure(String error, BillingErrorCode code) {
            // A failed removal ends the flow. Only the started-event listener hears about it; the
            // PaymentListener is not called.
            startedEventListener.onFailure(StartedEventOperation.REMOVE, error, code);
        }

    }

    /**
     * Null until initialize. validatePayment reads the platform type from it.
     */
    private DeviceApi deviceApi;
    /**
     * Null until initialize. Every server event in this class goes through it, so makePayment and
     * validatePayment need initialize to have run first.
     */
    private BillingEventsProtocol eventManager;
    /**
     * Reset to false by initialize. The first network callback after that only sets it; any later
     * connection-established callback clears the operation queue.
     */
    private boolean isNetworkStateAcquired;
    /**
     * True while a queued operation is running. It stops performOperation from starting a second
     * one.
     */
    private boolean inProgress;
    private NetworkApi networkApi;

    /**
     * The platform store binding. Every store call ends up here, either through a queued
     * BillingOperation or through the delegating methods below.
     */
    private final BillingProtocol implementation;

    /**
     * Created once in the constructor and registered with the implementation, so pending-purchase
     * status changes from the store pass through it to the client listener.
     */
    private final InnerPendingPurchasesStatusHandler innerPendingPurchasesStatusHandler;

    /**
     * Operations waiting to run, in FIFO order. LinkedList makes the remove(0) used to take the
     * head constant-time.
     */
    private final List<BillingOperation> operationQueue = new LinkedList<>();

    public BillingApi(BillingProtocol implementation) {
        this.implementation = implementation;
        // The handler is given this instance and registered at once, so pending-purchase status
        // updates are routed before initialize runs.
        innerPendingPurchasesStatusHandler = new InnerPendingPurchasesStatusHandler(this);
        implementation.setPendingPurchaseStatusListener(innerPendingPurchasesStatusHandler);
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setServerSubscriptionsData(List<? extends ServerSubscriptionData> subscriptionsData) {
        // Kept as given, not copied. validateNotValidatedPurchases reads it at the time each
        // restore runs.
        this.subscriptionsData = subscriptionsData;
    }
    /// get Subscription Status data from server
    public List<? extends ServerSubscriptionData> getServerSubscriptionData() {
        return this.subscriptionsData;
    }

    /**
     * Get string with current platform currency formatted value
     *
     *
     * @param amount price for item
     * @param currencyCode currency code
     * @param type of currency pattern
     * @return formatted value
     */
    public final String formatPrice(long amount, String currencyCode, String type) {
        // Pure delegation; the formatting rules belong to the implementation.
        return implementation.formatPrice(amount, currencyCode, type);
    }

    /**
     * Create and send buy request
     *
     * @param productDetails the item that will be sold
     * @param itemId the unique identifier of the item
     * @param extra object json that will be passed in response callbacks
     * @param paymentListener The listener will be called if payment succeeded or failed
     * @param startedEventListener around sending to server pre-purchase message
     * @param paymentValidationListener  around payment validation progress on server
     */
    public final void makePayment(
            final ProductDetails productDetails,
            final String itemId,
            final String extra,
            final PaymentListener paymentListener,
            final StartedEventListener startedEventListener,
            final PaymentValidationListener paymentValidationListener
    ) {
        Preconditions.stopIf(
                Option.none(productDetails),
                "Cannot buy null productDetails."
        );
        /// Send start payment event
        eventManager.sendStartPaymentEvent(
                productDetails.getSku(),
                itemId,
                String.valueOf(productDetails.getPriceAmount()),
                productDetails.getPriceCurrencyCode(),
                new SendStartPaymentEventHandler(
                        BillingApi.this,
                        networkApi,
                        productDetails,
                        itemId,
                        extra,
                        paymentListener,
                        startedEventListener,
                        paymentValidationListener
                )
        );
    }

    /**
     * Call for switch to other subscription
     *
     * @param productDetails was obtained by {@link #getProductsDetails(List, ProductsDetailsListener)
     *        getProductsDetails}
     * @param itemId that will be sold
     * @param extra arbitrary data that will be returned after the purchase completion
     * @param oldProductSku sku of old product
     * @param paymentListener for callback after trying to buy item
     * @param startedEventListener after notifying server
     * @param paymentValidationListener on {@link #completePayment(String, BillingOperationHandler)
     *        completePayment} callback.
     */
    public final void updateSubscription(
            final ProductDetails productDetails,
            final String itemId,
            final String extra,
            final String oldProductSku,
            final PaymentListener paymentListener,
            final StartedEventListener startedEventListener,
            final PaymentValidationListener paymentValidationListener
    ) {
        // Uses IMMEDIATE_WITH_TIME_PRORATION as the default proration mode.
        updateSubscription(
                productDetails,
                itemId,
                extra,
                oldProductSku,
                SubscriptionProrationMode.IMMEDIATE_WITH_TIME_PRORATION,
                paymentListener,
                startedEventListener,
                paymentValidationListener
        );
    }

    /**
     * Call for switch to other subscription
     *
     * @param productDetails was obtained by {@link #getProductsDetails(List, ProductsDetailsListener)
     *        getProductsDetails}
     * @param itemId that will be sold
     * @param extra arbitrary data that will be returned after the purchase completion
     * @param oldProductSku sku of old product
     * @param prorationMode replacement mode which you want to use
     * @param paymentListener for callback after trying to buy item
     * @param startedEventListener after notifying server
     * @param paymentValidationListener on {@link #completePayment(String, BillingOperationHandler)
     *        completePayment} callback.
     */
    public final void updateSubscription(
            final ProductDetails productDetails,
            final String itemId,
            final String extra,
            final String oldProductSku,
            final SubscriptionProrationMode prorationMode,
            final PaymentListener paymentListener,
            final StartedEventListener startedEventListener,
            final PaymentValidationListener paymentValidationListener
    ) {
        // Sends the same start-payment event as makePayment, using the new product's sku, price
        // and currency. Only the reply handler differs.
        eventManager.sendStartPaymentEvent(
                productDetails.getSku(),
                itemId,
                String.valueOf(productDetails.getPriceAmount()),
                productDetails.getPriceCurrencyCode(),
                new SendStartUpdateSubscriptionEventHandler(
                        BillingApi.this,
                        networkApi,
                        productDetails,
                        itemId,
                        oldProductSku,
                        prorationMode,
                        extra,
                        paymentListener,
                        startedEventListener,
                        paymentValidationListener
                )
        );
    }

    /**
     * Request purchases that are not validated yet, validate each of them
     * on server and complete the payment.
     *
     * @param completeListener is notified about each purchase and its completion
     * @param paymentValidationListener accepts callbacks of payment validation by server.
     *                                  Also on pending purchases
     * @param notValidatedPurchasesListener optional, gets the result of the request
     */
    public void restoreAndValidateNotFinishedPayments(
        final PaymentListener completeListener,
            final PaymentValidationListener paymentValidationListener,
            final NotValidatedPurchasesListener notValidatedPurchasesListener
    ) {
        // The request goes through the operation queue, so it runs after any operation already
        // waiting.
        requestNotValidatedPurchases(new NotValidatedPurchasesListener() {
            @Override
            public void onSuccess(List<PurchaseInfo> notValidated) {
                // Validation is started before the optional listener is notified. The listener
                // receives the full list, including purchases the server already knows.
                validateNotValidatedPurchases(notValidated, completeListener, paymentValidationListener);

                // The listener is optional. initialize passes null here, and null callbacks are
                // simply skipped.
                if (notValidatedPurchasesListener != null) {
                    notValidatedPurchasesListener.onSuccess(notValidated);
                }
            }
            @Override
            public void onFailure(String error, BillingErrorCode code) {
                // On failure nothing is validated; only the optional listener, if present, hears
                // the error.
                if (notValidatedPurchasesListener != null) {
                    notValidatedPurchasesListener.onFailure(error, code);
                }
            }
        });
    }
    /**
     * For each restored purchase, either completes it directly when server subscription data
     * already covers its transaction, or sends it for server validation and completes it according
     * to the reply. It never starts a new purchase.
     */
    private void validateNotValidatedPurchases(
        List<PurchaseInfo> notValidated,
        final PaymentListener paymentListener,
        final PaymentValidationListener paymentValidationListener
    ) {
        for (final PurchaseInfo purchaseInfo : notValidated) {
            // Every restored purchase is first reported as a successful PURCHASE, before any
            // server work, so the caller sees one PURCHASE callback per list entry.
            paymentListener.onSuccess(PaymentOperation.PURCHASE, purchaseInfo);
            // Collects the server records whose transaction id equals this purchase's. A null
            // subscriptionsData leaves the list empty.
            List<ServerSubscriptionData> purchaseTransactionsFromServer = new ArrayList<>();
            if (subscriptionsData != null) {
                for (ServerSubscriptionData transaction : subscriptionsData) {
                    if (transaction.getTransactionId().equals(purchaseInfo.getTransactionId())) {
                        purchaseTransactionsFromServer.add(transaction);
                    }
                }
            }

            // With one or more matches, the first record's item id is treated as the validation
            // result. For matches [t1 with item "a", t1 with item "b"], item "a" is reported.
            if (!purchaseTransactionsFromServer.isEmpty()) {
                // We have already validated that transaction by server so just complete it and go to the next transaction
                paymentValidationListener.onSuccess(purchaseInfo, purchaseTransactionsFromServer.get(0).getItemId());
                completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                    @Override
                    public void onFailure(String error, BillingErrorCode code) {
                        paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseInfo, error, code);
                    }

                    @Override
                    public void onSuccess() {
                        paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                    }
                });
                // Skips both the pending registration and the server validation below for
                // purchases the server already knows.
                continue;
            }

            // Pending purchases are registered for status tracking and are still sent for
            // validation right after.
            if (purchaseInfo.getPending()) {
                addPendingPurchase(purchaseInfo);
            }

            // The reply handler mirrors ValidatePaymentHandler, but success only completes the
            // purchase and does not start a new one.
            validatePayment(
                purchaseInfo,
                new BillingEventHandler() {
                    @Override
                    public void onFailure(Boolean shouldRemove, String error) {
                        paymentValidationListener.onFailure(purchaseInfo, error, BillingErrorCode.VALIDATION_ERROR);
                        // Completion happens only when the server asks for removal. Otherwise the
                        // purchase stays not validated for a later restore.
                        if (shouldRemove) {
                            completePayment(
                                purchaseInfo.getSku(),
                                new BillingOperationHandler() {
                                    @Override
                                    public void onSuccess() {
                                        paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                    }

                                    @Override
                                    public void onFailure(String error, BillingErrorCode code) {
                                        paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseInfo, error, code);
                                    }
                                }
                            );
                        }
                    }

                    @Override
                    public void onSuccess(String itemId) {
                        paymentValidationListener.onSuccess(purchaseInfo, itemId);
                        completePayment(
                            purchaseInfo.getSku(),
                            new BillingOperationHandler() {

                                @Override
                                public void onFailure(String error, BillingErrorCode code) {
                                    paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseInfo, error, code);
                                }

                                @Override
                                public void onSuccess() {
                                    paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                }
                            }
                        );

                    }

                    @Override
                    public void onPendingPurchase(String itemId) {
                        paymentValidationListener.onPending(purchaseInfo);
                    }
                }
            );
        }
    }

    /**
     * Restore previous purchases from store, request details of the restored
     * products and send the restore event with the receipt to server.
     * Fails with a not fatal error if no transactions are found.
     *
     * @param listener to check request results.
     */
    public final void restorePurchases(final PurchasesRestoreListener listener) {
        // Queued like the other store requests. The wrapping listener adds the empty check, the
        // detail lookup and the server event before the caller hears success.
        performOperation(
                BillingOperation.restoreOperation(
                        this, networkApi, new PurchasesRestoreListener() {

                            @Override
                            public void onFailure(String error, BillingErrorCode code) {
                                listener.onFailure(error, code);
                            }

                            @Override
                            public void onSuccess(final String base64Receipt, final String[] previousProductsSkus) {

                                // An empty sku array is reported as a not-fatal failure. No
                                // details request or server event follows, and onSuccess is never
                                // called.
                                if (previousProductsSkus.length == 0) {
                                    listener.onFailure(WARNING_NO_TRANSACTIONS_FOUND, BillingErrorCode.NOT_FATAL_ERROR);
                                    return;
                                }

                                // Arrays.asList gives a fixed-size list view of the sku array. The
                                // lookup is queued behind any pending operation.
                                getProductsDetails(Arrays.asList(previousProductsSkus), new ProductsDetailsListener() {

                                    @Override
                                    public void onFailure(String error, BillingErrorCode code) {
                                        listener.onFailure(error, code);
                                    }

                                    @Override
                                    public void onSuccess(List<ProductDetails> productDetails) {

                                        // The receipt and the fetched product details go to the
                                        // server in one event. The caller's onSuccess fires only
                                        // after the server accepts it, and receives the original
                                        // receipt and sku array.
                                        eventManager.sendAppleMobileRestoreEvent(
                                                base64Receipt,
                                                productDetails,
                                                new BillingOperationHandler() {

                                                    @Override
                                                    public void onFailure(String error, BillingErrorCode code) {
                                                        listener.onFailure(error, code);
                                                    }

                                                    @Override
                                                    public void onSuccess() {
                                                        listener.onSuccess(
                                                                base64Receipt,
                                                                previousProductsSkus
                                                        );
                                                    }
                                                }
                                        );
                                    }
                                });
                            }
                        }
                )
        );
    }

    /**
     *
     * Queue a request for purchases that are not validated yet.
     *
     * @param listener that will receive the not validated purchases or the error.
     */
    public final void requestNotValidatedPurchases(NotValidatedPurchasesListener listener) {
        // Queued, so the listener is called only after earlier operations finish. It is also used
        // internally by buy recovery and restore.
        performOperation(
                BillingOperation.notValidatedPurchasesOperation(
                        this, networkApi, listener
                )
        );
    }
    /**
     * Queue a request for details of products, that will be bought.
     *
     * @param skus products id that will be listed
     * @param listener receives the list of product details or the error
     */
    public final void getProductsDetails(final List<String> skus, final ProductsDetailsListener listener) {
        // Queued variant. The protected String[] overload further down calls the implementation
        // directly, bypassing the queue.
        performOperation(
                BillingOperation.productsDetailsOperation(
                        this, networkApi, listener, skus
                )
        );
    }


    /**
     * Request active subscriptions from the billing implementation.
     *
     * @param startTime timestart
     * @param skuList subcription Skus
     * @param listener Called after request will complete or fail.
     */
    protected final void getActiveSubscriptions(
            final long startTime,
            final String[] skuList,
            final ActiveSubscriptionsListener listener
    ) {
        // Goes straight to the implementation without the queue, unlike
        // requestActiveSubscriptions.
        implementation.getActiveSubscriptions(startTime, skuList, listener);
    }

    /**
     * Queue a request for active subscriptions, that was bought.
     *
     * @param startTime timestart
     * @param skuList subcription Skus
     * @param listener Called after request will complete or fail.
     */
    public final void requestActiveSubscriptions(
            final long startTime,
            final List<String> skuList,
            final ActiveSubscriptionsListener listener
    ) {
        // Queued variant of getActiveSubscriptions. Note the different parameter order passed to
        // the operation factory.
        performOperation(
                BillingOperation.activeSubscriptionsOperation(
                        this, networkApi, listener, skuList, startTime
                )
        );
    }

    /// Initialize callback listeners, and proxy inner listeners callback
    public final void initialize(
            DeviceApi deviceApi,
            NetworkApi networkApi,
            BillingEventsProtocol eventManager,
            final InitializationListener initializationListener
    ) {
        // Passes null for both completion listeners, so no restore of unfinished payments runs
        // after initialization.
        initialize(deviceApi, networkApi, eventManager, null, null, initializationListener);
    }

    /**
     * Initialize callback listeners, and proxy inner listeners callback
     *
     * @param deviceApi device's API
     * @param networkApi network's API
     * @param eventManager billing events protocol
     * @param completeListener The listener that will be triggered if a not completed payment is restored
     * @param paymentValidationListener The listener that will be triggered on a validation result of not completed payment
     * @param initializationListener listener to check result of initialization
     */
    public final void initialize(
            DeviceApi deviceApi,
            NetworkApi networkApi,
            BillingEventsProtocol eventManager,
            final PaymentListener completeListener,
            final PaymentValidationListener paymentValidationListener,
            final InitializationListener initializationListener
    ) {

        // The collaborators are stored before the implementation is initialized, because the
        // restore started from the success callback uses networkApi, eventManager and deviceApi.
        this.deviceApi = deviceApi;
        this.networkApi = networkApi;
        this.eventManager = eventManager;
        // Reset on every initialize, so the first network callback afterwards is treated as the
        // initial state and does not clear the queue.
        isNetworkStateAcquired = false;
        // Registers this object for onConnectionEstablished and onConnectionLost callbacks.
        networkApi.subscribe(this);

        implementation.initialize(new InitializationListener() {
            @Override
            public void onSuccess() {
                // Set before the caller is notified, so isInitialized() already returns true
                // inside its onSuccess.
                isInitialized = true;
                initializationListener.onSuccess();

                // The restore runs only when a completeListener was given. It runs after the
                // caller's onSuccess, through the operation queue.
                if (completeListener != null) {
                    restoreAndValidateNotFinishedPayments(completeListener, paymentValidationListener, null);
                }
            }
            @Override
            public void onFail(String error, BillingErrorCode code) {
                // On failure isInitialized stays false and no restore is attempted.
                initializationListener.onFail(error, code);
            }
        });
    }

    public <T extends Api> boolean haveSupport(Class<T> api) {
        // Uses exact class equality, so it is true only for BillingApi.class itself, not for
        // subclasses or other Api types.
        return BillingApi.class == api;
    }

    public void addSubscriptionStatusListener(SubscriptionStatusListener listener) {
        subscriptionStatusListeners.add(listener);
    }

    public void removeSubscriptionStatusListener(SubscriptionStatusListener listener) {
        subscriptionStatusListeners.remove(listener);
    }
    /// Set the client listener for pending purchase status changes
    /// @param listener to pass
    public final void setPendingPurchaseStatusListener(ClientPendingPurchasesStatusListener listener) {
        // The inner handler keeps a single client listener; setting a new one goes through it.
        innerPendingPurchasesStatusHandler.setClientPendingPurchasesStatusListener(listener);
    }
    /// Remove the client listener for pending purchase status changes
    /// @param listener to pass
    public final void removePendingPurchaseStatusListener(ClientPendingPurchasesStatusListener listener) {
        // Clears whatever client listener the inner handler currently holds.
        innerPendingPurchasesStatusHandler.removeClientPendingPurchasesStatusListener();
    }
    // Track a purchase that is still pending
    void addPendingPurchase(PurchaseInfo pendingPurchase) {
        // Package-private. validateNotValidatedPurchases calls it for each restored purchase that
        // is still pending.
        innerPendingPurchasesStatusHandler.addPendingPurchase(pendingPurchase);
    }

    /**
     * This and the delegating methods below call the implementation directly, with no queueing.
     * The public counterparts go through performOperation instead.
     */
    protected final void getProductsDetails(final String[] skus, ProductsDetailsListener listener) {
        implementation.getProductsDetails(skus, listener);
    }

    protected final void makePayment(String sku, String extra, PaymentListener listener) {
        implementation.makePayment(sku, extra, listener);
    }

    protected final void innerRequestNotValidatedPurchases(NotValidatedPurchasesListener listener) {
        implementation.requestNotValidatedPurchases(listener);
    }

    protected final void restorePayments(PurchasesRestoreListener listener) {
        implementation.restorePayments(listener);
    }

    final void updateSubscription(String sku, String oldProductSku, SubscriptionProrationMode prorationMode, String extra, PaymentListener listener) {
        implementation.updateSubscription(sku, oldProductSku, prorationMode, extra, listener);
    }

    protected final void innerCompletePayment(String sku, final BillingOperationHandler handler) {
        implementation.completePayment(sku, handler);
    }

    /**
     * Queue an operation that completes the payment for the given product.
     *
     * @param sku product to complete the payment for
     * @param handler notified on success or error
     */
    public final void completePayment(final String sku, final BillingOperationHandler handler) {
        // Completion is queued, so it runs only after earlier operations, such as a pending
        // validation-triggered restore, have finished.
        performOperation(BillingOperation.completePaymentOperation(sku, this, networkApi, handler));
    }

    /**
     * Send the purchase to server for validation, using the event
     * that matches the current platform.
     *
     * @param purchaseInfo purchase to validate
     * @param handler notified about the validation result
     */
    public final void validatePayment(final PurchaseInfo purchaseInfo, final BillingEventHandler handler) {
        // All fields are read up front, but each platform branch below uses a different subset of
        // them.
        String json = purchaseInfo.getJson();
        String extra = purchaseInfo.getExtra();
        String sku = purchaseInfo.getSku();
        String purchaseToken = purchaseInfo.getPurchaseToken();
        boolean subscription = purchaseInfo.getSubscription();

        switch (deviceApi.getPlatformType()) {
            case Android:
                // Android subscriptions are validated by sku and purchase token; one-time
                // purchases send the raw purchase json and extra instead.
                if (subscription) {
                    eventManager.sendAndroidSubscriptionMobilePaymentEvent(sku, purchaseToken, handler);
                } else {
                    eventManager.sendAndroidMobilePaymentEvent(json, extra, handler);
                }
                break;
            case Amazon:
                try {
                    // The Amazon purchase json must contain "receiptId". "userId" is optional, and
                    // sandbox is true only when the key exists and is true; for
                    // {"receiptId":"r1"}, sandbox is false.
                    JSONObject receipt = new JSONObject(json);
                    String userId = receipt.has("userId") ? receipt.getString("userId") : "";
                    String receiptId = receipt.getString("receiptId");
                    boolean sandbox = receipt.has("sandbox") && receipt.getBoolean("sandbox");
                    eventManager.sendAmazonMobilePaymentEvent(sandbox, receiptId, userId, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Huawei:
                // Huawei sends the raw purchase json unchanged.
                eventManager.sendHuaweiMobilePaymentEvent(json, handler);
                break;
            case iOS:
                try {
                    // The iOS purchase json must contain both "base64Receipt" and "transactionId".
                    JSONObject receipt = new JSONObject(json);
                    String base64Receipt = receipt.getString("base64Receipt");
                    String transactionId = receipt.getString("transactionId");
                    eventManager.sendAppleMobilePaymentEvent(base64Receipt, transactionId, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Desktop:
                // Desktop validation needs only the sku.
                eventManager.sendDummyDesktopMobilePaymentEvent(sku, handler);
                break;
            default:
                // Any platform type not listed above makes validation throw instead of sending an
                // event.
                throw new IllegalArgumentException("Payment validation is unsupported on platform: "
                        + deviceApi.getPlatformType().type);
        }
    }

    /**
     * Each call returns a new listener. When an operation finishes, it either starts the next
     * queued operation with a new listener or marks the queue idle.
     */
    private OperationListener getOperationListener() {
        return new OperationListener() {

            @Override
            public void onFinished() {
                if (!operationQueue.isEmpty()) {
                    operationQueue.remove(0).perform(getOperationListener());
                } else {
                    inProgress = false;
                }
            }
        };
    }

    /**
     * Operations run strictly one after another. If A is running when B and C are added, both
     * wait; A finishing starts B, B finishing starts C, and C finishing with an empty queue sets
     * inProgress to false.
     */
    private void performOperation(BillingOperation operation) {
        operationQueue.add(operation);
        if (!inProgress) {
            // The flag is set before perform is called, so an operation queued from inside perform
            // is only appended and does not start a second run.
            inProgress = true;
            operationQueue.remove(0).perform(getOperationListener());
        }
    }

    /**
     * Drops every waiting operation and marks the queue idle. An operation that is already running
     * is not stopped by this method.
     */
    public final void clearOperationQueue() {
        operationQueue.clear();
        inProgress = false;
    }

    @Override
    public void onConnectionEstablished() {
        // After initialize, the first callback of either kind only marks the state as known.
        // Trace: initialize, then onConnectionLost sets the flag, then onConnectionEstablished
        // clears the queue; likewise two consecutive onConnectionEstablished calls clear it on the
        // second.
        if (!isNetworkStateAcquired) {
            isNetworkStateAcquired = true;
        } else {
            clearOperationQueue();
        }
    }

    @Override
    public void onConnectionLost() {
        // A lost connection never clears the queue; it only records that the first network state
        // has been seen.
        if (!isNetworkStateAcquired) {
            isNetworkStateAcquired = true;
        }
    }
}
