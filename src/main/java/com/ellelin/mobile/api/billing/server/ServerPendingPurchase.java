package com.ellelin.mobile.api.billing.server;

/**
 * Empty marker interface with no methods or constants of its own.
 */
public interface ServerPendingPurchase {
}
