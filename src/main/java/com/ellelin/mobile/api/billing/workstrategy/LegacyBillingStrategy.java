/*
 * Implements the billing strategy with the SkuDetails API of the Play Billing library. Each query
 * sends the ids with the product type "inapp" or "subs", converts each returned SkuDetails into a
 * ProductDetails through ProductDetailsFactory, and wraps the same SkuDetails in an
 * InnerProductDetails keyed by SKU for the listener. The launch methods later unwrap that
 * InnerProductDetails, so they accept only the SkuInApp and SkuSubscription types these queries
 * create.
 */
package com.ellelin.mobile.api.billing.workstrategy;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ellelin.mobile.api.billing.InnerProductDetails;
import com.ellelin.mobile.api.billing.InnerProductDetailsListener;
import com.ellelin.mobile.api.billing.ProductDetails;
import com.ellelin.mobile.api.billing.ProductDetailsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class LegacyBillingStrategy implements BillingStrategy {
  /**
   * When the currency code is empty but a price string exists, this guesses the code from the
   * first available Currency whose symbol appears in the price string. It writes that code into
   * the JSON as price_currency_code. The set has no fixed order, so a symbol shared by several
   * currencies can match any of them. A JSON failure returns the unmodified getOriginalJson()
   * string.
   */
  private String missingCurrencyWorkaround(SkuDetails skuDetails) {
    String currency = skuDetails.getPriceCurrencyCode();
    String priceString = skuDetails.getPrice();
    if (currency.isEmpty() && !priceString.isEmpty()) {
      Set<Currency> allCurrencies = Currency.getAvailableCurrencies();
      for (Currency foundCurrency : allCurrencies) {
        // Both the symbol for the default display locale and the one for Locale.getDefault() are
        // tried, since the two locales can render the same currency differently.
        if (priceString.contains(foundCurrency.getSymbol()) || priceString.contains(foundCurrency.getSymbol(Locale.getDefault()))) {
          try {
            JSONObject json = new JSONObject(skuDetails.getOriginalJson());
            json.put("price_currency_code", foundCurrency.getCurrencyCode());
            return json.toString();
          }
          catch (Exception e) {
            return skuDetails.getOriginalJson();
          }
        }
      }
    }
    return skuDetails.getOriginalJson();
  }

  /**
   * Maps null to the literal text "null" so the factory gets no null string; "null" is not a JSON
   * object, so parsing it fails and the factory returns its fallback details carrying that text.
   */
  @NonNull
  private String replaceNullValueWithNullString(@Nullable String value) {
    return value== null ? "null" : value;
  }

  @Override
  @AnyThread
  public void queryInApps(@NonNull BillingClient client,
                          @NonNull final List<String> skuIds,
                          @NonNull final InnerProductDetailsListener listener) {
    // Sends all ids in one asynchronous request typed "inapp"; the answer arrives in
    // onSkuDetailsResponse.
    client.querySkuDetailsAsync(
        SkuDetailsParams.newBuilder().setSkusList(skuIds).setType("inapp").build(),
        new SkuDetailsResponseListener() {
          @Override
          public void onSkuDetailsResponse(@NonNull final BillingResult result,
                                           @Nullable final List<SkuDetails> skuDetailsList) {
            // The BillingResult is forwarded unchanged, so an error code reaches the listener
            // together with empty collections.
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
              listener.onProductDetailsFetched(result,
                  Collections.<ProductDetails>emptyList(),
                  Collections.<String, InnerProductDetails>emptyMap());
              return;
            }
            final Map<String, SkuDetails> indexedDetails = new HashMap<>();
            final List<ProductDetails> productDetailsList = new ArrayList<>();
            final Map<String, InnerProductDetails> innerDetailsList = new HashMap<>();

            // Results are indexed by getSku() so the output follows the caller's skuIds order. Ids
            // not returned are skipped. A duplicate id in skuIds adds a duplicate list entry but
            // only one map entry.
            for (final SkuDetails skuDetails : skuDetailsList) {
              indexedDetails.put(skuDetails.getSku(), skuDetails);
            }
            for (int i = 0; i < skuIds.size(); i++) {
              final String skuId = skuIds.get(i);
              if (indexedDetails.containsKey(skuId)) {
                final SkuDetails skuDetails = indexedDetails.get(skuId);
                if (skuDetails != null) {
                  // Only in-app results get the currency workaround and the null mapping;
                  // subscriptions pass getOriginalJson() straight to the factory.
                  String skuDetailsString = missingCurrencyWorkaround(skuDetails);
                  productDetailsList.add(
                      ProductDetailsFactory.createForProductDetails(replaceNullValueWithNullString(skuDetailsString)));
                  // The map is keyed by the requested id, which equals getSku() because the lookup
                  // matched on it.
                  innerDetailsList.put(skuId, new InnerProductDetails.SkuInApp(skuDetails));
                }
              }
            }
            listener.onProductDetailsFetched(result, productDetailsList, innerDetailsList);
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
                                 @NonNull final List<String> skuIds,
                                 @NonNull final InnerProductDetailsListener listener) {
    client.querySkuDetailsAsync(
            SkuDetailsParams.newBuilder().setSkusList(skuIds).setType("subs").build(),
            new SkuDetailsResponseListener() {
              @Override
              public void onSkuDetailsResponse(@NonNull final BillingResult result,
                                               @Nullable final List<SkuDetails> skuDetailsList) {
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                  listener.onProductDetailsFetched(result,
                      Collections.<ProductDetails>emptyList(),
                      Collections.<String, InnerProductDetails>emptyMap());
                  return;
                }
                final List<ProductDetails> productDetailsList = new ArrayList<>();
                final Map<String, InnerProductDetails> innerDetailsList = new HashMap<>();
                for (final SkuDetails skuDetails : skuDetailsList) {
                  productDetailsList.add(ProductDetailsFactory.createForProductDetails(skuDetails.getOriginalJson()));
                  final InnerProductDetails.SkuSubscription innerDetails = new InnerProductDetails.SkuSubscription(skuDetails);
                  // If the response repeats a SKU, the list gets both entries but the map keeps
                  // only the last.
                  innerDetailsList.put(skuDetails.getSku(), innerDetails);
                }
                listener.onProductDetailsFetched(result, productDetailsList, innerDetailsList);
              }
            });
  }

  /**
   * details must be a SkuSubscription when isSubscription() is true and a SkuInApp otherwise; any
   * other InnerProductDetails type fails the cast with a ClassCastException.
   */
  @UiThread
  @Override
  public void launchBillingFlowForMakingPayment(@NonNull BillingClient st,
                                                @NonNull InnerProductDetails details,
                                                @NonNull Activity activity) {
    final SkuDetails skuDetails = details.isSubscription()
            ? ((InnerProductDetails.SkuSubscription) details).getSkuDetails()
            : ((InnerProductDetails.SkuInApp) details).getSkuDetails();
    // The BillingResult returned by launchBillingFlow is not read here.
    st.launchBillingFlow(activity, BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build());
  }

  @UiThread
  @Override
  public void launchBillingFlowForUpdatingSubscription(@NonNull BillingClient client,
                                                       @NonNull Activity activity,
                                                       @NonNull Purchase purchaseToReplace,
                                                       int prorationReplaceMode,
                                                       @NonNull InnerProductDetails outdatedDetails) {
    // outdatedDetails must be a SkuSubscription. The purchase's token and the replace mode go
    // into the update parameters.
    final SkuDetails skuDetails = ((InnerProductDetails.SkuSubscription) outdatedDetails).getSkuDetails();
    final BillingFlowParams.SubscriptionUpdateParams updateParams =
            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
            .setOldPurchaseToken(purchaseToReplace.getPurchaseToken())
            .setSubscriptionReplacementMode(prorationReplaceMode)
            .build();
    // The SkuDetails taken from outdatedDetails is the product the flow offers, while
    // purchaseToReplace only contributes the token being replaced.
    client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .setSubscriptionUpdateParams(updateParams)
            .build());
  }
}
