package com.ellelin.mobile.api.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ProductDetails;

/**
 * A representation of a product definition provided by any of the billing services.
 * If {@link #isSku} is set, then it represents a definition of a product based on the outdated API,
 * like {@link SkuInApp} and {@link SkuSubscription}.
 */
public abstract class InnerProductDetails {

    /**
     * The two flags identify the subclass: SkuInApp false/true, SkuSubscription true/true, InApp
     * false/false, Subscription true/false.
     */
    private final boolean isSubscription;
    private final boolean isSku;

    /** Whether it is a representation based on the outdated SKU API. */
    public boolean isSku() {
        return isSku;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    /**
     * The private constructor limits subclasses to the four final nested classes, so the two flags
     * always match exactly one type, and a cast chosen by them cannot fail.
     */
    private InnerProductDetails(boolean isSubscription, boolean isSku) {
        this.isSubscription = isSubscription;
        this.isSku = isSku;
    }

    /** Representation of a one-time product using the obsolete SKU approach. */
    public static final class SkuInApp extends InnerProductDetails {

        @NonNull private final SkuDetails skuDetails;

        public SkuInApp(@NonNull SkuDetails skuDetails) {
            super(false, true);
            this.skuDetails = skuDetails;
        }

        @NonNull
        public SkuDetails getSkuDetails() {
            return skuDetails;
        }
    }

    /** Representation of a subscription product using the obsolete SKU approach. */
    public static final class SkuSubscription extends InnerProductDetails {

        @NonNull private final SkuDetails skuDetails;

        public SkuSubscription(@NonNull SkuDetails skuDetails) {
            super(true, true);
            this.skuDetails = skuDetails;
        }

        @NonNull
        public SkuDetails getSkuDetails() {
            return skuDetails;
        }
    }

    /** Representation of a one-time product using the new billing approach. */
    public static final class InApp extends InnerProductDetails {

        @NonNull private final ProductDetails productDetails;
        @NonNull private final ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

        public InApp(@NonNull ProductDetails productDetails,
                @NonNull ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
            super(false, false);
            // References are stored as given; the @NonNull annotations do no runtime check.
            this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
            this.productDetails = productDetails;
        }

        @NonNull
        public ProductDetails.OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
            return oneTimePurchaseOfferDetails;
        }

        @NonNull
        public ProductDetails getProductDetails() {
            return productDetails;
        }
    }

    /** Representation of a subscription product using the new billing approach. */
    public static final class Subscription extends InnerProductDetails {

        @NonNull private final ProductDetails productDetails;
        @NonNull private final ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails;

        public Subscription(@NonNull ProductDetails productDetails,
                @NonNull ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails) {
            super(true, false);
            this.subscriptionOfferDetails = subscriptionOfferDetails;
            this.productDetails = productDetails;
        }

        @NonNull
        public ProductDetails getProductDetails() {
            return productDetails;
        }

        @NonNull
        public ProductDetails.SubscriptionOfferDetails getSubscriptionOfferDetails() {
            return subscriptionOfferDetails;
        }
    }
}
