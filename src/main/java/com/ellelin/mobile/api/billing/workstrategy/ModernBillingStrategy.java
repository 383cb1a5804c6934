package com.ellelin.mobile.api.billing.workstrategy;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.ellelin.mobile.api.billing.GoogleProductDetailsFactory;
import com.ellelin.mobile.api.billing.InnerProductDetails;
import com.ellelin.mobile.api.billing.InnerProductDetailsListener;
import com.ellelin.mobile.api.billing.ProductDetails;

import e.h_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ModernBillingStrategy implements BillingStrategy {
  /**
   * Returns the last element of the offer's b().a() list. Returns null when there is no offer or
   * the list is empty.
   */
  @Nullable
  private e_2.b_2 getPricingPhase(@Nullable final e_2.d_2 offerDetails) {
    if (offerDetails == null || offerDetails.b().a().isEmpty()) {
      return null;
    }
    return offerDetails.b().a().get(offerDetails.b().a().size() - 1);
  }

  /**
   * Picks the offer with the longest b().a() list; on a tie the earlier offer wins. Returns null
   * when e() is null or empty.
   */
  @Nullable
  private e_2.d_2 getSubscriptionOfferDetails(@NonNull e_2 details) {
    if (details.e() != null && !details.e().isEmpty()) {
      if (details.e().size() == 1) {
        return details.e().get(0);
      }
      e_2.d_2 baseDetails = details.e().get(0);
      for (int i = 1; i < details.e().size(); i++ ) {
        e_2.d_2 other = details.e().get(i);
        if (other.b().a().size() > baseDetails.b().a().size()) {
          baseDetails = other;
        }
      }
      return baseDetails;
    }
    return null;
  }

  @Override
  @AnyThread
  public void queryInApps(@NonNull a_2 client,
                          @NonNull final List<String> skuIds,
                          @NonNull final InnerProductDetailsListener listener) {
    // Sends one "inapp" entry per id, in the given order, including any duplicate ids.
    final List<f_2.b_2> paramsList = new ArrayList<>(skuIds.size());
    for (String id : skuIds) {
      paramsList.add(f_2.b_2.a().b(id).c("inapp").a());
    }
    client.h(f_2.a().b(paramsList).a(), new h_2() {
      @Override
      public void onProductDetailsResponse(@NonNull d_2 billingResult,
                                           @NonNull List<e_2> productDetailsList) {
        // An empty response still calls the listener, with empty collections.
        if (productDetailsList.isEmpty()) {
          listener.onProductDetailsFetched(billingResult,
              Collections.<ProductDetails>emptyList(),
              Collections.<String, InnerProductDetails>emptyMap());
          return;
        }
        final Map<String, e_2> indexedDetails = new HashMap<>();
        final Map<String, InnerProductDetails> innerDetailsMap = new HashMap<>();
        final List<ProductDetails> list = new ArrayList<>();
        for (e_2 detail : productDetailsList) {
          indexedDetails.put(detail.c(), detail);
        }
        // Output follows the caller's order. Ids that were not returned, or whose b() is null, are
        // left out of both the list and the map.
        for (int i = 0; i < skuIds.size(); i++) {
          final String skuId = skuIds.get(i);
          if (indexedDetails.containsKey(skuId)) {
            final e_2 productDetail = indexedDetails.get(skuId);
            if (productDetail == null || productDetail.b() == null) {
              continue;
            }
            list.add(GoogleProductDetailsFactory.createProductDetailsForInApp(productDetail, productDetail.b()));
            innerDetailsMap.put(skuId, new InnerProductDetails.InApp(productDetail, productDetail.b()));
          }
        }
        listener.onProductDetailsFetched(billingResult, list, innerDetailsMap);
      }
    });
  }

  @Override
  @AnyThread
  public void querySubscriptions(@NonNull a_2 client,
                                 final @NonNull List<String> skuIds,
                                 final @NonNull InnerProductDetailsListener listener) {
    final List<f_2.b_2> paramsList = new ArrayList<>(skuIds.size());
    for (String id : skuIds) {
      paramsList.add(f_2.b_2.a().b(id).c("subs").a());
    }
    client.h(f_2.a().b(paramsList).a(), new h_2() {
      @Override
      public void onProductDetailsResponse(@NonNull d_2 billingResult,
                                           @NonNull List<e_2> productDetailsList) {
        if (productDetailsList.isEmpty()) {
          listener.onProductDetailsFetched(billingResult,
              Collections.<ProductDetails>emptyList(),
              Collections.<String, InnerProductDetails>emptyMap());
          return;
        }
        final List<ProductDetails> resultProductDetails = new ArrayList<>();
        final Map<String, InnerProductDetails> innerDetails = new HashMap<>();
        // Output follows the response order. A product with no pricing phase is left out of both
        // the list and the map, so callers see it as missing.
        for (e_2 productDetail : productDetailsList) {
          e_2.d_2 offerDetails = getSubscriptionOfferDetails(productDetail);
          e_2.b_2 pricingPhase = getPricingPhase(offerDetails);
          if (pricingPhase == null) {
            continue;
          }
          resultProductDetails.add(GoogleProductDetailsFactory.createProductDetailsForSubscription(productDetail, pricingPhase));
          // Stores the chosen offer so the purchase flow later reads its a() as the offer token.
          // The price shown and the offer bought therefore come from the same offer.
          final InnerProductDetails.Subscription subscription = new InnerProductDetails.Subscription(productDetail, offerDetails);
          innerDetails.put(productDetail.c(), subscription);
        }
        listener.onProductDetailsFetched(billingResult, resultProductDetails, innerDetails);
      }
    });
  }

  @UiThread
  @Override
  public void launchBillingFlowForMakingPayment(@NonNull a_2 client,
                                                @NonNull InnerProductDetails details,
                                                @NonNull Activity activity) {
    final c.b_2 productParams;
    if (details.isSubscription()) {
      final InnerProductDetails.Subscription subscription =
              (InnerProductDetails.Subscription) details;
      // A Subscription built by querySubscriptions always carries an offer, because products
      // without a pricing phase are skipped there.
      final String offerToken = subscription.getSubscriptionOfferDetails().a();
      productParams = c.b_2.a()
              .c(subscription.getProductDetails())
              .b(offerToken)
              .a();
    } else {
      final InnerProductDetails.InApp inApp = (InnerProductDetails.InApp) details;
      productParams = c.b_2.a()
              .c(inApp.getProductDetails())
              .a();
    }
    // The flow is launched with exactly one product.
    client.f(activity, c.a()
            .b(Collections.singletonList(productParams))
            .a());
  }

  @UiThread
  @Override
  public void launchBillingFlowForUpdatingSubscription(@NonNull a_2 client,
                                                       @NonNull Activity activity,
                                                       @NonNull Purchase purchaseToReplace,
                                                       int prorationReplaceMode,
                                                       @NonNull InnerProductDetails outdatedDetails) {
    // outdatedDetails must be a Subscription from this strategy. An in-app or legacy detail throws
    // ClassCastException.
    final InnerProductDetails.Subscription subscription =
            (InnerProductDetails.Subscription) outdatedDetails;
    final c.c_2 updateParams = c.c_2.a()
            .b(purchaseToReplace.f())
            .f(prorationReplaceMode)
            .a();
    // Uses the same stored offer as the original query, so the replacement buys the price that was
    // displayed.
    final String offerToken = subscription.getSubscriptionOfferDetails().a();
    final c.b_2 productParams = c.b_2.a()
            .b(offerToken)
            .c(subscription.getProductDetails())
            .a();
    client.f(activity, c.a()
            .b(Collections.singletonList(productParams))
            .d(updateParams)
            .a());
  }
}
