package com.ellelin.mobile.api.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

/**
 * Package-private. A failure hands back a d_2 rather than a BillingErrorCode.
 */
interface InnerPurchasesResponseListener {

    void onSuccess(@NonNull List<Purchase> purchases);

    void onFailure(@NonNull d_2 billingResult);
}
