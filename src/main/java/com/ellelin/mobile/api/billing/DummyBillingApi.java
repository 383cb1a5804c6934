/*
 * Provides a BillingApi whose protocol does no real billing. Every callback-based request is
 * answered at once on the calling thread with a fixed outcome. Product details come back as
 * subscriptions built from the requested IDs, active subscriptions and not-validated purchases
 * come back empty, restore fails, and purchases, updates and completions succeed.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.server.BillingOperationHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DummyBillingApi extends BillingApi {

    /**
     * Passes the stub protocol to the BillingApi constructor, so every request made through this
     * api reaches the stub.
     */
    public DummyBillingApi() {
        super(new DummyBillingProtocol());
    }

    private static final class DummyBillingProtocol implements BillingProtocol {

        /**
         * Builds one entry for each ID, in input order, with the ID as both SKU and title and
         * "subs" as the type. An empty array gives an empty list.
         */
        private List<ProductDetails> mapIdsToSubscriptions(String[] ids) {
            List<ProductDetails> details = new ArrayList<>(ids.length);
            for (String id : ids) {
                ProductDetails productDetails = new ProductDetails();
                productDetails.setSku(id);
                productDetails.setType("subs");
                productDetails.setTitle(id);
                details.add(productDetails);
            }
            return details;
        }

        @Override
        public void initialize(InitializationListener initializationListener) {
            // Initialization succeeds straight away, before this method returns.
            initializationListener.onSuccess();
        }

        /**
         * Pending-purchase listeners are neither stored nor ever called.
         */
        @Override
        public void setPendingPurchaseStatusListener(PendingPurchasesStatusListener listener) {}

        @Override
        public void removePendingPurchaseStatusListener(PendingPurchasesStatusListener listener) {}

        @Override
        public void completePayment(String productSku,
            BillingOperationHandler billingOperationHandler) {
            // Every completion succeeds, whatever the SKU.
            billingOperationHandler.onSuccess();
        }

        @Override
        public void restorePayments(PurchasesRestoreListener purchasesRestoreListener) {
            // Restore always fails with the generic ERROR code.
            purchasesRestoreListener.onFailure(
                "DummyBillingApi does not support restoring payments",
                    BillingErrorCode.ERROR);
        }

        @Override
        public void getProductsDetails(String[] productsSkus,
                                       ProductsDetailsListener productsDetailsListener) {
            productsDetailsListener.onSuccess(mapIdsToSubscriptions(productsSkus));
        }

        @Override
        public void getActiveSubscriptions(long timestamp,
                                           String[] productsSkus,
                                           ActiveSubscriptionsListener activeSubscriptionsListener) {
            // Always reports no active subscriptions, whatever the timestamp and SKUs.
            activeSubscriptionsListener.onSuccess(Collections.<String, ProductDetails>emptyMap());
        }

        @Override
        public void makePayment(String productSku,
            String extra,
                                PaymentListener paymentListener) {
            PurchaseInfo purchaseInfo = new PurchaseInfo();
            purchaseInfo.setSku(productSku);
            // Only the SKU is set on the purchase, so a caller that requested the same SKU sees a
            // matching result, and the extra payload is ignored.
            paymentListener.onSuccess(PaymentOperation.PURCHASE, purchaseInfo);
        }

        @Override
        public String formatPrice(long priceMicro,
                                  String currencyCode,
                                  String skuType) {
            // Price formatting is not provided and yields null.
            return null;
        }

        @Override
        public void updateSubscription(String productSku,
                                       String sourceSubscription,
                                       SubscriptionProrationMode prorationMode,
                                       String extra,
                                       PaymentListener paymentListener) {
            PurchaseInfo purchaseInfo = new PurchaseInfo();
            purchaseInfo.setSku(productSku);
            // The update reports the new SKU as a PURCHASE success; the source subscription and
            // proration mode are ignored.
            paymentListener.onSuccess(PaymentOperation.PURCHASE, purchaseInfo);
        }

        @Override
        public void requestNotValidatedPurchases(NotValidatedPurchasesListener listener) {
            // The dummy never has any purchases that are not yet validated.
            listener.onSuccess(Collections.emptyList());
        }
    }
}
