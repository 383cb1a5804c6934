/*
 * Callback for a payment check with three outcomes: success carries the purchase and a product id,
 * pending carries the purchase, and failure adds a message and a code that is not marked non-null.
 */
package com.ellelin.mobile.api.billing.server;

import androidx.annotation.NonNull;

import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.PurchaseInfo;

public interface PaymentValidationListener {
  void onSuccess(@NonNull final PurchaseInfo purchaseInfo, @NonNull final String productId);

  void onPending(@NonNull final PurchaseInfo purchaseInfo);

  void onFailure(@NonNull final PurchaseInfo purchaseInfo,
                 @NonNull final String message,
                 final BillingErrorCode code);
}
