/*
 * Receives the result of requestNotValidatedPurchases: the completed purchases, or a description
 * and error code.
 */
package com.ellelin.mobile.api.billing;

import java.util.List;

public interface NotValidatedPurchasesListener {

    void onSuccess(List<PurchaseInfo> completedPurchases);

    void onFailure(String description, BillingErrorCode details);
}
