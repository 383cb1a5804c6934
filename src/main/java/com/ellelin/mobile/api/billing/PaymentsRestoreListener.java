package com.ellelin.mobile.api.billing;

import androidx.annotation.Nullable;

/**
 * Callback for any restore purchases requests.
 */
public interface PaymentsRestoreListener {

    /**
     * Invoked at any success on the backend part, if success arises by any exceptional case
     * expect the customer has no purchases so the result will contain empty data.
     * @param deviceRestoredData any payload listed in purchase fields
     */
    void onSuccess(final @Nullable String deviceRestoredData, final @Nullable String extra);

    /**
     * Invoked by any error on the backend part.
     * @param error error description
     * @param errorCode error code
     */
    void onFailure(String error, BillingErrorCode errorCode);
}
