package com.ellelin.mobile.api.billing;

/**
 * AndroidBillingApi.initialize passes this to the sdk unchanged; it receives either success or a
 * failure with a code.
 */
public interface InitializationListener {

    void onSuccess();

    /**
     * Called when initialization fails.
     * @param description some text description
     * @param details BillingErrorCode.DISABLED_DUE_USER_AGE_GROUP - is age group restricted
     */
    void onFail(String description, BillingErrorCode details);
}
