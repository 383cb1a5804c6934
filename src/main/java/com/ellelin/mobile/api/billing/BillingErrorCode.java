package com.ellelin.mobile.api.billing;

/**
 * Error codes may be extended in the future for each platform.
 * Currently, error codes are unified for platforms where possible.
 */
public enum BillingErrorCode {
    /** The current device does not support in-app billing. */
    BILLING_UNAVAILABLE,
    /** User canceled the payment. */
    USER_CANCELED,
    /**
     * Billing api is not available for whatever reason.
     * Includes "no internet", "billing unavailable", "service unavailable"
     * and other "may not have necessary services installed", "payment will be synced when reconnected"
     */
    IN_APP_UNAVAILABLE,
    /** The sku in question is already owned by the user and therefore cannot be purchased again. */
    IN_APP_ALREADY_OWNED,
    /**
     * This suppose to be sent when transaction appears to be invalid,
     * for example, you're trying to validate purchase whose token is not in the purchase history.
     */
    VALIDATION_ERROR,
    PAYMENT_EVENT_ERROR,
    BILLING_OPERATION_FAILED,
    USER_NOT_SIGNED_IN,
    /** Network problems. */
    NO_INTERNET_CONNECTION,
    SERVICE_UNAVAILABLE,
    CLIENT_INVALID,
    PAYMENT_INVALID,
    ERROR,
    NOT_FATAL_ERROR,
    UNKNOWN,
    /** Обработка транзакции продолжается */
    PENDING_PURCHASE,
    /** You tried to use an old SKU where there are some restrictions like ordering of purchases */
    OLD_SUBSCRIPTION_SKU_ERROR,
    /**
     * The Android api reports this synchronously for Microsoft store key requests and for refunds.
     */
    FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM,
    /**
     * All the in-app billing functionality is disabled because the Family Link user is of the
     * wrong age group as defined by Google Play or the user's parent.
     * This currently means that the user is too young, for example 0-12 years old in the US.
     */
    DISABLED_DUE_USER_AGE_GROUP,
    CLOUD_SERVICE_PERMISSION_DENIED,
    CLOUD_SERVICE_NETWORK_CONNECTION_FAILED,
    CLOUD_SERVICE_REVOKED,
    PRIVACY_ACKNOWLEDGEMENT_REQUIRED,
    UNAUTHORIZED_REQUEST_DATA,
    /**
     * Sample: You are passing on an invalid key of an offer identifier when setting
     * the identifier of a product discount.
     */
    INVALID_OFFER_IDENTIFIER,
    INVALID_SIGNATURE,
    MISSING_OFFER_PARAMS,
    INVALID_OFFER_PRICE,
    /** The customer canceled the operation. */
    OVERLAY_CANCELLED,
    /** The operation timed out. */
    OVERLAY_TIMEOUT,
    /** The purchase options are incompatible, or there is a device configuration problem. */
    OVERLAY_INVALID_CONFIGURATION,
    /** The customer is ineligible for the offer. */
    INELIGIBLE_FOR_OFFER,
    /** The App Store isn't allowed to present offers in the background.*/
    OVERLAY_IN_BACKGROUND,
    TOKEN_RECEIVING_ERROR,
    PAYMENT_CONFIRMATION_ERROR,
    API_IS_NOT_INITIALIZED,
    /** You try to use {@link BillingProtocol} while some other {@link BillingProtocol}'s method is in action. */
    ABORT_DURING_PURCHASE_CALL,
    SIM_ERROR,
    ITEM_UNAVAILABLE,
    ITEM_NOT_OWNED,
    DEVELOPER_ERROR,
    /**
     * Add new constants after this one. Inserting or reordering constants shifts every ordinal
     * that cast relies on.
     */
    REQUEST_FAILED;

    /**
     * Maps an integer by ordinal, so 0 is BILLING_UNAVAILABLE and 1 is USER_CANCELED. Numbers
     * outside 0 to values().length - 1 throw ArrayIndexOutOfBoundsException, and values() builds a
     * new array on each call.
     */
    public static BillingErrorCode cast(int number) {
        return values()[number];
    }

}
