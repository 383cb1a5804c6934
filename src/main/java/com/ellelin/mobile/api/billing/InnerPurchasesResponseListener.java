package com.ellelin.mobile.api.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Package-private. A failure hands back a BillingResult rather than a BillingErrorCode.
 */
interface InnerPurchasesResponseListener {

    void onSuccess(@NonNull List<Purchase> purchases);

    void onFailure(@NonNull BillingResult billingResult);
}
