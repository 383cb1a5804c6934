package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Play Billing's BillingClient (there is no Play Store here). It connects (a second
 * startConnection while one is connecting is refused at once with 5, developer error), and answers
 * each call once, on the main thread, from the static state below. That state starts empty:
 * nothing on sale, nothing bought (unpaid). Only test code fills it:
 * - PRODUCTS (product details queries) and SKUS (SKU queries): the products on sale, by id and type;
 * - PURCHASES: what the user owns (purchase queries by the product's type; consume removes one);
 * - FLOW_PURCHASES: what the next purchase flows buy, taken by product id (a subscription switch
 *   also drops the replaced purchase); with none for the flow's product the user cancels (1);
 * - RESPONSE_CODES: a call's answer code, keyed by method name, or by method name, a space and the
 *   product type or feature ("queryPurchasesAsync subs", "isFeatureSupported fff"). A call with
 *   no key answers 0 (OK), or -1 (disconnected) before a connection succeeds; acknowledging or
 *   consuming a purchase that is not owned answers 8.
 */
public class BillingClient {
    public static final List<ProductDetails> PRODUCTS = new ArrayList<>();
    public static final List<SkuDetails> SKUS = new ArrayList<>();
    public static final List<Purchase> PURCHASES = new ArrayList<>();
    public static final List<Purchase> FLOW_PURCHASES = new ArrayList<>();
    public static final Map<String, Integer> RESPONSE_CODES = new ConcurrentHashMap<>();

    private static final int SERVICE_DISCONNECTED = -1;
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_NOT_OWNED = 8;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;
    private volatile boolean connecting;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private BillingResult result(String method, String detail) {
        Integer code = RESPONSE_CODES.get(method + " " + detail);
        if (code == null) {
            code = RESPONSE_CODES.get(method);
        }
        if (code == null) {
            code = ready || method.equals("startConnection") ? OK : SERVICE_DISCONNECTED;
        }
        return new BillingResult(code, "");
    }

    private static String typeOf(String productId) {
        for (ProductDetails product : PRODUCTS) {
            if (product.getProductId().equals(productId)) {
                return product.getProductType();
            }
        }
        for (SkuDetails sku : SKUS) {
            if (sku.getSku().equals(productId)) {
                return sku.getType();
            }
        }
        return "inapp";
    }

    private static Purchase owned(String purchaseToken) {
        for (Purchase purchase : PURCHASES) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private BillingResult ownedResult(String method, String purchaseToken) {
        BillingResult result = result(method, null);
        boolean missing = result.getResponseCode() == OK && owned(purchaseToken) == null;
        return missing ? new BillingResult(ITEM_NOT_OWNED, "") : result;
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void startConnection(BillingClientStateListener listener) {
        if (connecting) {
            listener.onBillingSetupFinished(new BillingResult(DEVELOPER_ERROR, "Already connecting"));
            return;
        }
        connecting = true;
        mainThread.post(() -> {
            BillingResult result = result("startConnection", null);
            ready = result.getResponseCode() == OK;
            connecting = false;
            listener.onBillingSetupFinished(result);
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        return result("isFeatureSupported", feature);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        mainThread.post(() -> listener.onAcknowledgePurchaseResponse(
                ownedResult("acknowledgePurchase", params.purchaseToken)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mainThread.post(() -> {
            BillingResult result = ownedResult("consumeAsync", params.purchaseToken);
            if (result.getResponseCode() == OK) {
                PURCHASES.remove(owned(params.purchaseToken));
            }
            listener.onConsumeResponse(result, params.purchaseToken);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        mainThread.post(() -> {
            BillingResult result = result("queryPurchasesAsync", params.productType);
            List<Purchase> found = new ArrayList<>();
            for (Purchase purchase : PURCHASES) {
                if (result.getResponseCode() == OK
                        && typeOf(purchase.getProducts().get(0)).equals(params.productType)) {
                    found.add(purchase);
                }
            }
            listener.onQueryPurchasesResponse(result, found);
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        mainThread.post(() -> {
            BillingResult result = result("querySkuDetailsAsync", params.skuType);
            List<SkuDetails> found = new ArrayList<>();
            for (SkuDetails sku : SKUS) {
                if (result.getResponseCode() == OK && params.skusList.contains(sku.getSku())
                        && sku.getType().equals(params.skuType)) {
                    found.add(sku);
                }
            }
            listener.onSkuDetailsResponse(result, found);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener listener) {
        mainThread.post(() -> {
            String type = params.productList.isEmpty() ? null : params.productList.get(0).productType;
            BillingResult result = result("queryProductDetailsAsync", type);
            List<ProductDetails> found = new ArrayList<>();
            for (ProductDetails product : PRODUCTS) {
                for (QueryProductDetailsParams.Product wanted : params.productList) {
                    if (result.getResponseCode() == OK && !found.contains(product)
                            && product.getProductId().equals(wanted.productId)
                            && product.getProductType().equals(wanted.productType)) {
                        found.add(product);
                    }
                }
            }
            listener.onProductDetailsResponse(result, found);
        });
    }

    /** The flow's outcome reaches the PurchasesUpdatedListener once, after this returns. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = result("launchBillingFlow", null);
        mainThread.post(() -> {
            Purchase bought = null;
            for (Purchase purchase : FLOW_PURCHASES) {
                if (bought == null && purchase.getProducts().get(0).equals(params.productId())) {
                    bought = purchase;
                }
            }
            if (result.getResponseCode() != OK || bought == null) {
                purchasesUpdatedListener.onPurchasesUpdated(result.getResponseCode() != OK
                        ? result : new BillingResult(USER_CANCELED, ""), null);
                return;
            }
            FLOW_PURCHASES.remove(bought);
            if (params.subscriptionUpdateParams != null) {
                PURCHASES.remove(owned(params.subscriptionUpdateParams.oldPurchaseToken));
            }
            PURCHASES.add(bought);
            purchasesUpdatedListener.onPurchasesUpdated(result, Collections.singletonList(bought));
        });
        return result;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
