/*
 * Read-only view of a subscription record from the server, exposing its transaction id and item
 * id.
 */
package com.ellelin.mobile.api.billing.server;

public interface ServerSubscriptionData {

    String getTransactionId();

    String getItemId();

}
