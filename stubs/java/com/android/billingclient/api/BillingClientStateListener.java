package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingClientStateListener: BillingClient calls it once per call, on the main
 * thread.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
