/*
 * Contract for querying and buying products through a BillingClient. The query methods report
 * through an InnerProductDetailsListener, and the launch methods take an InnerProductDetails that
 * such a query produced; LegacyBillingStrategy and ModernBillingStrategy each accept only the
 * subtypes their own queries create.
 */
package com.ellelin.mobile.api.billing.workstrategy;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ellelin.mobile.api.billing.InnerProductDetails;
import com.ellelin.mobile.api.billing.InnerProductDetailsListener;

import java.util.List;

public interface BillingStrategy {
  @AnyThread
  void queryInApps(
          @NonNull final BillingClient st,
          @NonNull final List<String> skuIds,
          @NonNull final InnerProductDetailsListener listener);

  @AnyThread
  void querySubscriptions(
          @NonNull final BillingClient client,
          @NonNull final List<String> skuIds,
          @NonNull final InnerProductDetailsListener listener);

  @UiThread
  void launchBillingFlowForMakingPayment(
          @NonNull final BillingClient st,
          @NonNull final InnerProductDetails details,
          @NonNull final Activity activity);

  /**
   * purchaseToReplace supplies the old purchase token, and prorationReplaceMode is passed
   * unchanged as the replacement mode.
   */
  @UiThread
  void launchBillingFlowForUpdatingSubscription(
          @NonNull final BillingClient client,
          @NonNull final Activity activity,
          @NonNull final Purchase purchaseToReplace,
          final int prorationReplaceMode,
          @NonNull final InnerProductDetails outdatedDetails);
}
