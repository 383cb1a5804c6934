/*
 * Implements the billing strategy with the ProductDetails API of the Play Billing library. Queries
 * build one QueryProductDetailsParams entry per id typed "inapp" or "subs", and each response
 * becomes public ProductDetails through GoogleProductDetailsFactory plus an InnerProductDetails
 * that holds the library object. For subscriptions one offer is chosen per product, and its last
 * pricing phase sets the price shown; that same offer is stored and its offer token is what the
 * launch methods send. The launch methods accept only the InApp and Subscription types built here.
 */
package com.ellelin.mobile.api.billing.workstrategy;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ellelin.mobile.api.billing.GoogleProductDetailsFactory;
import com.ellelin.mobile.api.billing.InnerProductDetails;
import com.ellelin.mobile.api.billing.InnerProductDetailsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ModernBillingStrategy implements BillingStrategy {
  /**
   * Returns the last element of the offer's pricing phase list. Returns null when there is no
   * offer or the list is empty.
   */
  @Nullable
  private PricingPhase getPricingPhase(@Nullable final SubscriptionOfferDetails offerDetails) {
    if (offerDetails == null || offerDetails.getPricingPhases().getPricingPhaseList().isEmpty()) {
      return null;
    }
    // With three phases in the list, index 2 is returned.
    return offerDetails.getPricingPhases().getPricingPhaseList()
        .get(offerDetails.getPricingPhases().getPricingPhaseList().size() - 1);
  }

  /**
   * Picks the offer with the longest pricing phase list; on a tie the earlier offer wins. Returns
   * null when getSubscriptionOfferDetails() is null or empty.
   */
  @Nullable
  private SubscriptionOfferDetails getSubscriptionOfferDetails(@NonNull ProductDetails details) {
    // getSubscriptionOfferDetails() is null for products that have no subscription offers, such as
    // in-app products, hence the null test.
    if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
      if (details.getSubscriptionOfferDetails().size() == 1) {
        return details.getSubscriptionOfferDetails().get(0);
      }
      SubscriptionOfferDetails baseDetails = details.getSubscriptionOfferDetails().get(0);
      for (int i = 1; i < details.getSubscriptionOfferDetails().size(); i++ ) {
        SubscriptionOfferDetails other = details.getSubscriptionOfferDetails().get(i);
        // Strict > keeps the earlier offer on a tie: phase counts 1, 3, 3 select the offer at
        // index 1.
        if (other.getPricingPhases().getPricingPhaseList().size() > baseDetails.getPricingPhases().getPricingPhaseList().size()) {
          baseDetails = other;
        }
      }
      return baseDetails;
    }
    return null;
  }

  @Override
  @AnyThread
  public void queryInApps(@NonNull BillingClient client,
                          @NonNull final List<String> skuIds,
                          @NonNull final InnerProductDetailsListener listener) {
    // One query entry per requested id, all typed "inapp"; a duplicate id in skuIds is sent as it
    // is.
    final List<QueryProductDetailsParams.Product> paramsList = new ArrayList<>(skuIds.size());
    for (String id : skuIds) {
      paramsList.add(
          QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType("inapp").build());
    }
    // The whole list goes into one asynchronous request, answered in onProductDetailsResponse.
    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(paramsList).build();
    client.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
      @Override
      public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                           @NonNull List<ProductDetails> productDetailsList) {
        // billingResult is forwarded unchanged, so an error code reaches the listener together
        // with empty collections.
        if (productDetailsList.isEmpty()) {
          listener.onProductDetailsFetched(billingResult,
              Collections.<com.ellelin.mobile.api.billing.ProductDetails>emptyList(),
              Collections.<String, InnerProductDetails>emptyMap());
          return;
        }
        final Map<String, ProductDetails> indexedDetails = new HashMap<>();
        final Map<String, InnerProductDetails> innerDetailsMap = new HashMap<>();
        final List<com.ellelin.mobile.api.billing.ProductDetails> list = new ArrayList<>();
        for (ProductDetails detail : productDetailsList) {
          indexedDetails.put(detail.getProductId(), detail);
        }
        // Output follows the caller's order. Ids that were not returned, or have no one-time offer,
        // are left out of both the list and the map.
        for (int i = 0; i < skuIds.size(); i++) {
          final String skuId = skuIds.get(i);
          if (indexedDetails.containsKey(skuId)) {
            final ProductDetails productDetail = indexedDetails.get(skuId);
            // The null check covers a key mapped to null; a duplicate id in skuIds yields a
            // duplicate list entry but only one map entry.
            if (productDetail == null || productDetail.getOneTimePurchaseOfferDetails() == null) {
              continue;
            }
            // The same one-time offer object feeds both the public details and the stored InApp,
            // so the price shown and the stored details match.
            list.add(GoogleProductDetailsFactory.createProductDetailsForInApp(productDetail, productDetail.getOneTimePurchaseOfferDetails()));
            innerDetailsMap.put(skuId, new InnerProductDetails.InApp(productDetail, productDetail.getOneTimePurchaseOfferDetails()));
          }
        }
        listener.onProductDetailsFetched(billingResult, list, innerDetailsMap);
      }
    });
  }

  /**
   * Unlike queryInApps, results follow the response order rather than skuIds, and there is no
   * lookup by requested id.
   */
  @Override
  @AnyThread
  public void querySubscriptions(@NonNull BillingClient client,
                                 final @NonNull List<String> skuIds,
                                 final @NonNull InnerProductDetailsListener listener) {
    final List<QueryProductDetailsParams.Product> paramsList = new ArrayList<>(skuIds.size());
    for (String id : skuIds) {
      paramsList.add(
          QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType("subs").build());
    }
    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(paramsList).build();
    client.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
      @Override
      public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                           @NonNull List<ProductDetails> productDetailsList) {
        if (productDetailsList.isEmpty()) {
          listener.onProductDetailsFetched(billingResult,
              Collections.<com.ellelin.mobile.api.billing.ProductDetails>emptyList(),
              Collections.<String, InnerProductDetails>emptyMap());
          return;
        }
        final List<com.ellelin.mobile.api.billing.ProductDetails> resultProductDetails = new ArrayList<>();
        final Map<String, InnerProductDetails> innerDetails = new HashMap<>();
        // A product is skipped when it has no offers or its chosen offer has no pricing phases, so
        // it appears in neither the list nor the map.
        for (ProductDetails productDetail : productDetailsList) {
          SubscriptionOfferDetails offerDetails = getSubscriptionOfferDetails(productDetail);
          PricingPhase pricingPhase = getPricingPhase(offerDetails);
          if (pricingPhase == null) {
            continue;
          }
          resultProductDetails.add(GoogleProductDetailsFactory.createProductDetailsForSubscription(productDetail, pricingPhase));
          // Stores the chosen offer so the purchase flow later reads its offer token.
          // The price shown and the offer bought therefore come from the same offer.
          final InnerProductDetails.Subscription subscription = new InnerProductDetails.Subscription(productDetail, offerDetails);
          // Keyed by getProductId(); if the response repeats a product id, the list gets both
          // entries but the map keeps only the last.
          innerDetails.put(productDetail.getProductId(), subscription);
        }
        listener.onProductDetailsFetched(billingResult, resultProductDetails, innerDetails);
      }
    });
  }

  /**
   * details must be a Subscription when isSubscription() is true and an InApp otherwise; any other
   * InnerProductDetails type fails the cast with a ClassCastException.
   */
  @UiThread
  @Override
  public void launchBillingFlowForMakingPayment(@NonNull BillingClient client,
                                                @NonNull InnerProductDetails details,
                                                @NonNull Activity activity) {
    final ProductDetailsParams productParams;
    if (details.isSubscription()) {
      final InnerProductDetails.Subscription subscription =
              (InnerProductDetails.Subscription) details;
      // The offer token comes from the offer chosen in querySubscriptions, not from a fresh
      // lookup.
      final String offerToken = subscription.getSubscriptionOfferDetails().getOfferToken();
      productParams = ProductDetailsParams.newBuilder()
              .setProductDetails(subscription.getProductDetails())
              .setOfferToken(offerToken)
              .build();
    } else {
      // In-app purchases set no offer token.
      final InnerProductDetails.InApp inApp = (InnerProductDetails.InApp) details;
      productParams = ProductDetailsParams.newBuilder()
              .setProductDetails(inApp.getProductDetails())
              .build();
    }
    // Exactly one product goes into each flow; the BillingResult returned by launchBillingFlow is
    // not read here.
    client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(Collections.singletonList(productParams))
            .build());
  }

  /**
   * outdatedDetails must be a Subscription: its product and stored offer token are what the flow
   * presents, while purchaseToReplace only contributes the old token named in the update
   * parameters.
   */
  @UiThread
  @Override
  public void launchBillingFlowForUpdatingSubscription(@NonNull BillingClient client,
                                                       @NonNull Activity activity,
                                                       @NonNull Purchase purchaseToReplace,
                                                       int prorationReplaceMode,
                                                       @NonNull InnerProductDetails outdatedDetails) {
    final InnerProductDetails.Subscription subscription =
            (InnerProductDetails.Subscription) outdatedDetails;
    // prorationReplaceMode goes in unchanged, so it must already be a replacement-mode value the
    // billing library accepts.
    final SubscriptionUpdateParams updateParams = SubscriptionUpdateParams.newBuilder()
            .setOldPurchaseToken(purchaseToReplace.getPurchaseToken())
            .setSubscriptionReplacementMode(prorationReplaceMode)
            .build();
    final String offerToken = subscription.getSubscriptionOfferDetails().getOfferToken();
    final ProductDetailsParams productParams = ProductDetailsParams.newBuilder()
            .setOfferToken(offerToken)
            .setProductDetails(subscription.getProductDetails())
            .build();
    // Setting update parameters next to the product is what marks this flow as a subscription
    // change instead of a plain purchase.
    client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(Collections.singletonList(productParams))
            .setSubscriptionUpdateParams(updateParams)
            .build());
  }
}
