/*
 * Declares the calls that report payment lifecycle events to the server, each answered
 * asynchronously through the handler passed in. Starting a payment, removing a started payment and
 * the Apple restore report back through BillingOperationHandler. The store-specific payment events
 * report back through BillingEventHandler, which can also signal a pending purchase. These cover
 * Apple, Amazon, Android purchases and subscriptions, Huawei and a desktop dummy.
 */
package com.ellelin.mobile.api.billing.server;

import com.ellelin.mobile.api.billing.ProductDetails;

import java.util.List;

/**
 * @hide
 */
public interface BillingEventsProtocol {

    void sendStartPaymentEvent(String orderId, String sku, String price, String priceString, BillingOperationHandler billingOperationHandler);

    void sendRemoveStartedPaymentEvent(String sku, BillingOperationHandler billingOperationHandler);

    void sendAppleMobilePaymentEvent(String sku, String receiptString, BillingEventHandler billingEventHandler);

    void sendAmazonMobilePaymentEvent(Boolean success, String userId, String receiptId, BillingEventHandler billingEventHandler);

    void sendAndroidMobilePaymentEvent(String receipt, String signature, BillingEventHandler billingEventHandler);

    void sendAndroidSubscriptionMobilePaymentEvent(String receipt, String signature, BillingEventHandler billingEventHandler);

    void sendAppleMobileRestoreEvent(String receiptString, List<ProductDetails> products, BillingOperationHandler billingOperationHandler);

    void sendHuaweiMobilePaymentEvent(String orderId, BillingEventHandler billingEventHandler);

    void sendDummyDesktopMobilePaymentEvent(String purchaseInfo, BillingEventHandler billingEventHandler);

}
