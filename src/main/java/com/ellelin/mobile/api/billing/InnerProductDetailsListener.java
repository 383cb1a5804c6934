package com.ellelin.mobile.api.billing;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

import java.util.List;
import java.util.Map;

/**
 * Products details related callbacks. Unlike {@link ProductsDetailsListener}
 * the listener send back {@link InnerProductDetails} already aligned to billing services.
 */
public interface InnerProductDetailsListener {

    @AnyThread
    void onProductDetailsFetched(@NonNull BillingResult responseBillingResult,
            @NonNull List<ProductDetails> productDetails,
            @NonNull Map<String, InnerProductDetails> realProductIdTypeMap);
}
