/*
 * Converts billing library product details into this package's ProductDetails, with one method for
 * a one-time offer and one for a single subscription pricing phase. Both copy the id, title,
 * description and type from the product, and the formatted price, micros and currency from the
 * given offer or phase. They store the library object's toString as data, fill locale, period unit
 * and extra with empty strings and length with zero, and set valid to true.
 */
package com.ellelin.mobile.api.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;

/**
 * Factory of the {@link ProductDetails} based on the
 * {@link com.android.billingclient.api.ProductDetails} details.
 *
 * Responsible for converting google products details to GP client details of each product.
 */
public class GoogleProductDetailsFactory extends ProductDetailsFactory {

    public static ProductDetails createProductDetailsForInApp(
            @NonNull com.android.billingclient.api.ProductDetails productDetails,
            @NonNull OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
        ProductDetails details = new ProductDetails();
        details.setData(productDetails.toString());
        // priceAmount is micros divided by 10,000 with integer truncation, which gives hundredths
        // of the currency unit: 1,990,000 micros gives 199.
        details.setPriceAmount(oneTimePurchaseOfferDetails.getPriceAmountMicros() / 10000);
        details.setPriceMicros(oneTimePurchaseOfferDetails.getPriceAmountMicros());
        details.setSku(productDetails.getProductId());
        details.setTitle(productDetails.getTitle());
        details.setProductDescription(productDetails.getDescription());
        details.setType(productDetails.getProductType());
        details.setPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
        details.setPriceCurrencyCode(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
        details.setLocaleIdentifier("");
        details.setSubscriptionLength(0);
        details.setSubscriptionPeriodUnit("");
        details.setExtra("");
        details.setValid(true);
        return details;
    }

    public static ProductDetails createProductDetailsForSubscription(
            @NonNull com.android.billingclient.api.ProductDetails productDetails,
            @NonNull PricingPhase subscriptionOfferDetails) {
        ProductDetails details = new ProductDetails();
        details.setData(productDetails.toString());
        // This uses the same hundredths conversion as the one-time case. Only the phase passed in
        // is read, so for a subscription with several phases the caller decides which price is
        // stored.
        details.setPriceAmount(subscriptionOfferDetails.getPriceAmountMicros() / 10000);
        details.setPriceMicros(subscriptionOfferDetails.getPriceAmountMicros());
        details.setSku(productDetails.getProductId());
        details.setTitle(productDetails.getTitle());
        details.setProductDescription(productDetails.getDescription());
        details.setType(productDetails.getProductType());
        details.setPrice(subscriptionOfferDetails.getFormattedPrice());
        details.setPriceCurrencyCode(subscriptionOfferDetails.getPriceCurrencyCode());
        details.setLocaleIdentifier("");
        // Length and period unit stay empty even for subscriptions, because the phase's billing
        // period is not copied.
        details.setSubscriptionLength(0);
        details.setSubscriptionPeriodUnit("");
        details.setExtra("");
        details.setValid(true);
        return details;
    }
}
