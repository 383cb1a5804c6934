package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's ConsumeResponseListener: BillingClient calls it once per call, on the main
 * thread.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
