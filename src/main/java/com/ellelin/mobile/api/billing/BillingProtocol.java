package com.ellelin.mobile.api.billing;

import androidx.annotation.Nullable;

import com.ellelin.mobile.api.billing.server.BillingOperationHandler;

/**
 * Platform-neutral billing contract. On Android, AndroidBillingApi implements it and
 * BillingApiInitializer supplies it.
 */
public interface BillingProtocol {

    /**
     * The Android implementation forwards this to the sdk unchanged. The listener gets onSuccess
     * or onFail with a BillingErrorCode.
     */
    void initialize(InitializationListener listener);

    /**
     * The Android implementation always returns false.
     */
    boolean isRestorePaymentsAvailable();

    /**
     * Returns completed but not verified purchases. It is intended to be called once on application start.
     */
    void requestNotValidatedPurchases(NotValidatedPurchasesListener listener);

    /**
     * Pending purchase status listener.
     * Used to subscribe to pending purchase status update events. Can be set once only. Should be removed if is
     * no longer needed to be retained.
     *
     * @param listener pending purchase status listener
     */
    void setPendingPurchaseStatusListener(PendingPurchasesStatusListener listener);

    /**
     * Removes pending purchase status listener.
     *
     * @param listener listener
     */
    void removePendingPurchaseStatusListener(PendingPurchasesStatusListener listener);

    /**
     * Confirms that a purchase completed. Call this method after you deliver purchased entity to a user.
     * @param data purchased entity payload
     * @param billingOperationHandler callback
     */
    void completePayment(@Nullable String data, BillingOperationHandler billingOperationHandler);

    /**
     * Getting product details (titles, prices, currency codes.)
     * @param productsIds Product IDs requested for details. Should not be null or empty.
     * @param listener Callback object for details request. Should not be null.
     */
    void getProductsDetails(String[] productsIds, ProductsDetailsListener listener);

    /**
     * Starts a purchase. Results arrive through the listener as pending, success or failure, each
     * tagged with the PaymentOperation stage.
     */
    void makePayment(@Nullable String productId, @Nullable String developerPayload, PaymentListener listener);

    /**
     * Starts upgrading existing subscription. Android only.
     * @see <a href="https://developer.android.com/google/play/billing/subscriptions#upgrade-downgrade">
     *          Google docs about subscription update flow</a>
     * @param prevProductId product Id of the subscription that should be upgraded
     * @param prodId product Id of subscription to start upgrading
     * @param prorationMode mode of upgrade process
     * @param developerPayload optional developer payload
     * @param listener payment listener
     */
    void updateSubscription(@Nullable String prevProductId, @Nullable String prodId, SubscriptionProrationMode prorationMode,
            @Nullable String developerPayload, PaymentListener listener);

    /**
     * Generates a unique key to uniquely identify info about app user.
     * This method should be used to generate identifiers after a client successful purchase.
     * <p>
     * For windows only. On other platform result may return empty or null value.
     * @param serviceTicket Developer provided ticket that can be used to retrieve developer specific data.
     * @param publisherUserId Developer provided id that can be used to identify app users.
     * @param handler Callback for the result of the key request.
     */
    void requestMicrosoftStoreIdKey(@Nullable String serviceTicket, @Nullable String publisherUserId,
            MicrosoftStoreIdKeyRequestHandler handler);

    /**
     * Restores all user recent purchases from store and server.
     * @param listener Callback for the result of the purchases restoration.
     */
    void restorePayments(PaymentsRestoreListener listener);

    /**
     * Refunds request for the particular valid native transaction identifier.
     * @param nativeTransactionID The native transaction identifier of the purchase you want to be refunded.
     * @param refundRequestListener Refund request listener.
     */
    void beginRefundProcess(@Nullable String nativeTransactionID, RefundRequestListener refundRequestListener);

    /**
     * Method to get a list of products details of user active subscriptions.
     * Note1: currently supports Android platform only.
     * Note2: using this method is the best way to guess if current user has any active subscriptions.
     * @param startDateInMilliseconds start date to get user's subscriptions
     * @param realProductsIds all possible productIds from statical product configs.
     * @param listener Callback for the result of the request.
     */
    void getActiveSubscriptions(long startDateInMilliseconds, String[] realProductsIds,
            ActiveSubscriptionsListener listener);

    /**
     * Formats a price given in micros, so 1990000 becomes 1.99 in the chosen currency. On Android,
     * a null or empty language uses the default locale, and a missing or unknown currency code
     * falls back to the locale's currency and then to USD.
     */
    String formatPrice(long priceMicros, @Nullable String priceCurrencyCode, @Nullable String language);

}
