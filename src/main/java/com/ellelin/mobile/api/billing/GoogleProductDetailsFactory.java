package com.ellelin.mobile.api.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.e_2;

/**
 * Factory of the {@link ProductDetails} based on the {@link e_2} details.
 *
 * Responsible for converting google products details to GP client details of each product.
 */
public class GoogleProductDetailsFactory extends ProductDetailsFactory {

    /**
     * Sets every field, so none is left null. Locale, extra and period unit are always empty,
     * subscription length is 0, and valid is always true.
     */
    public static ProductDetails createProductDetailsForInApp(@NonNull e_2 productDetails,
            @NonNull e_2.a_2 oneTimePurchaseOfferDetails) {
        ProductDetails details = new ProductDetails();
        details.setData(productDetails.toString());
        // Integer division truncates: both 1990000 and 1999999 give 199, while the full value is
        // stored as micros on the next line.
        details.setPriceAmount(oneTimePurchaseOfferDetails.b() / 10000);
        details.setPriceMicros(oneTimePurchaseOfferDetails.b());
        details.setSku(productDetails.c());
        details.setTitle(productDetails.f());
        details.setProductDescription(productDetails.a());
        details.setType(productDetails.d());
        details.setPrice(oneTimePurchaseOfferDetails.a());
        details.setPriceCurrencyCode(oneTimePurchaseOfferDetails.c());
        details.setLocaleIdentifier("");
        details.setSubscriptionLength(0);
        details.setSubscriptionPeriodUnit("");
        details.setExtra("");
        details.setValid(true);
        return details;
    }

    /**
     * Same mapping as for in-app products but reads the subscription offer; subscription length
     * and period unit still stay 0 and empty.
     */
    public static ProductDetails createProductDetailsForSubscription(@NonNull e_2 productDetails,
            @NonNull e_2.b_2 subscriptionOfferDetails) {
        ProductDetails details = new ProductDetails();
        details.setData(productDetails.toString());
        details.setPriceAmount(subscriptionOfferDetails.b() / 10000);
        details.setPriceMicros(subscriptionOfferDetails.b());
        details.setSku(productDetails.c());
        details.setTitle(productDetails.f());
        details.setProductDescription(productDetails.a());
        details.setType(productDetails.d());
        details.setPrice(subscriptionOfferDetails.a());
        details.setPriceCurrencyCode(subscriptionOfferDetails.c());
        details.setLocaleIdentifier("");
        details.setSubscriptionLength(0);
        details.setSubscriptionPeriodUnit("");
        details.setExtra("");
        details.setValid(true);
        return details;
    }
}
