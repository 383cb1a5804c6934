/*
 * Callback that receives subscription data from the server, which carries a transaction id and an
 * item id.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.server.ServerSubscriptionData;

public interface SubscriptionStatusListener {

    void onStatusUpdate(ServerSubscriptionData serverSubscriptionData);

}
