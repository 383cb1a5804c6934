/*
 * Receives fetched product details, or a failure message and error code.
 */
package com.ellelin.mobile.api.billing;

import java.util.List;

public interface ProductsDetailsListener
{
    void onSuccess(List<ProductDetails> products);
    void onFailure(String message, BillingErrorCode code);
}
