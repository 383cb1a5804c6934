package com.ellelin.mobile.api.billing;

import java.util.List;

/**
 * Listeners for pending purchases statuses changes.
 */
public interface PendingPurchasesStatusListener {

    /** it's better to call it asynchronously */
    void onStatusUpdated(List<PurchaseInfo> purchaseInfo);
}
