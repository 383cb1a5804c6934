package com.ellelin.mobile.api.billing;

import java.util.Map;

/**
 * Callback for BillingProtocol.getActiveSubscriptions; onFailure takes the text first and the
 * BillingErrorCode second.
 */
public interface ActiveSubscriptionsListener {

    /**
     * Called when active subscriptions are requested successfully.
     * @param activeSubscriptions map where key is realProductId
     */
    void onSuccess(Map<String, ProductDetails> activeSubscriptions);

    /**
     * Called on fail.
     * @param code error description
     * @param details error code
     */
    void onFailure(String code, BillingErrorCode details);
}
