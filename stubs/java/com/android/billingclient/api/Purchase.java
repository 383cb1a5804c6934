package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's Purchase, read from its JSON: "orderId", "productId",
 * "purchaseToken" and "purchaseState", which here holds the PurchaseState value itself (1
 * purchased, 2 pending; 1 when absent). Only test code makes purchases.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return json.optString("orderId", null);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public List<String> getProducts() {
        return Collections.singletonList(json.optString("productId", null));
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 1);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", null);
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
