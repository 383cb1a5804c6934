/*
 * Connects the game to the platform billing client and keeps a local picture of product details
 * and owned purchases. Requests that need the client call isServiceReady first. It either lets
 * them run or queues them while startSetup connects the client. When the connection succeeds, a
 * BillingStrategy is chosen and the queued calls are posted again. Detail and purchase queries
 * fill detailsMap and the two purchase maps, and later calls such as completePayment, makePayment
 * and updateSubscription read them. onPurchasesUpdated resolves the one payment in progress and
 * passes tracked token changes to the pending-purchases listener.
 */
package com.ellelin.mobile.api.billing;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.api.billing.workstrategy.BillingStrategy;
import com.ellelin.mobile.api.billing.workstrategy.LegacyBillingStrategy;
import com.ellelin.mobile.api.billing.workstrategy.ModernBillingStrategy;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wraps the billing client for the game: it queues calls until setup succeeds, caches product
 * details and owned purchases, and tracks purchases whose getPurchaseState() returns 2. Billing
 * callbacks are moved onto the rendering thread with runOnGLThread before they read or change
 * these caches.
 */
final class AndroidBillingSdk
        implements PurchasesUpdatedListener {

    /**
     * Used as the builder context, as the lifecycle source for cleanup, as the host for billing
     * flows, and for runOnUiThread.
     */
    private final BaseActivity activity;

    /**
     * Product id to details, merged by putAll from every successful detail query and never pruned
     * except on destroy. completePayment, makePayment and updateSubscription read it, and so does
     * every PurchaseInfo built here, which takes isSubscription from it.
     */
    private final Map<String, InnerProductDetails> detailsMap;

    /**
     * Replaced in full on each successful "inapp" purchase query, keyed by the first entry of the
     * purchase's getProducts() list.
     */
    private final Map<String, Purchase> inAppPurchasesMap;

    /**
     * Counterpart of inAppPurchasesMap for "subs" queries, rebuilt by queryPurchases.
     * completePayment, getActiveSubscriptions and updateSubscription read it.
     */
    private final Map<String, Purchase> subscriptionPurchasesMap;

    /**
     * Consulted when a details query fails. When repeatIfPossible returns true, it has taken over
     * the retry through the given runnable, and the caller's listener is not told about that
     * failure.
     */
    private final RequestRepeater requestRepeater;

    /**
     * Calls waiting for billing setup. The setup posts all of them when it succeeds, or runs each
     * caller's onServiceUnsupported when it fails, then clears the list.
     */
    private final List<Runnable> tasks;

    /**
     * The setup that is running, or null. A call made while it runs joins it rather than start
     * another, which the client would refuse as already connecting.
     */
    @Nullable
    private BillingClientListener setup;

    /**
     * Tokens of purchases seen with getPurchaseState() == 2. A token is removed when it shows up with
     * getPurchaseState() == 1 or is missing from a fresh purchase query.
     */
    private final Set<String> pendingPurchasesTokens;

    /**
     * Every billing callback is moved here before it touches the maps, the token set or the
     * listeners, so this object's state is changed on one thread.
     */
    private final RenderingThreadRunner glThread;

    /**
     * Receives the lists built by sendUpdatedPurchases. While it is null, those updates are built
     * but not delivered.
     */
    private PendingPurchasesStatusListener pendingPurchasesStatusListener = null;

    /**
     * Holds one purchase flow at a time. makePayment and updateSubscription overwrite it.
     * onPurchasesUpdated clears it after reporting a matching success or any failed update.
     */
    private InnerPaymentListener innerPaymentListener = null;

    private final BillingClient billingClient;

    static final Log LOG = AndroidLog.forClass(AndroidBillingSdk.class);

    /**
     * Null until the first successful setup, then set once by setUpBillingStrategy and never reset
     * here. isServiceReady treats a null value as not ready.
     */
    private BillingStrategy billingStrategy;

    public AndroidBillingSdk(@NonNull BaseActivity activity) {
        this.glThread = new RenderingThreadRunner();
        this.tasks = new LinkedList();
        this.pendingPurchasesTokens = new HashSet();
        this.detailsMap = new HashMap();
        this.inAppPurchasesMap = new HashMap();
        this.subscriptionPurchasesMap = new HashMap();
        this.requestRepeater = new RequestRepeater();
        this.activity = activity;
        // This object is registered as the purchases listener, so every purchase update from the
        // client arrives in onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this).enablePendingPurchases()
                .build();
        // On destroy, cached state is dropped on the rendering thread so it cannot race with
        // callbacks already queued there. billingClient.endConnection() is called only while
        // isReady() reports true.
        activity.addListener(new ActivityLifecycleListener() {
            public void onDestroy() {
                AndroidBillingSdk.this.runOnGLThread(() -> {
                    // Clearing tasks means a setup that finishes after destroy has nothing to
                    // replay. pendingPurchasesTokens, the setup field and both listeners are left
                    // as they are.
                    AndroidBillingSdk.this.tasks.clear();
                    AndroidBillingSdk.this.detailsMap.clear();
                    AndroidBillingSdk.this.inAppPurchasesMap.clear();
                    AndroidBillingSdk.this.subscriptionPurchasesMap.clear();
                    if (AndroidBillingSdk.this.billingClient.isReady()) {
                        AndroidBillingSdk.this.billingClient.endConnection();
                    }

                });
            }
        });
    }

    /**
     * Sends the purchase token to billingClient.acknowledgePurchase and reports the result on the
     * rendering thread. Status 0 means success; any other status goes through getCode.
     */
    private void acknowledgePurchase(@NonNull Purchase purchase, @NonNull final BillingOperationHandler listener) {
        // Only the purchase token identifies what is acknowledged, so the caller must pass a
        // purchase taken from a current query.
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        this.billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                AndroidBillingSdk.this.runOnGLThread(() -> {
                    if (billingResult.getResponseCode() == 0) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(String.format("Acknowledge error: Status code: %s, message: %s", billingResult.getResponseCode(), billingResult.getDebugMessage()), AndroidBillingSdk.getCode(billingResult));
                    }
                });
            }
        });
    }

    /**
     * Same pattern as acknowledgePurchase, but through billingClient.consumeAsync for one-time
     * products.
     */
    private void consumePurchase(@NonNull Purchase purchase, @NonNull final BillingOperationHandler listener) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        this.billingClient.consumeAsync(params, new ConsumeResponseListener() {
           public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                AndroidBillingSdk.this.runOnGLThread(() -> {
                    if (billingResult.getResponseCode() == 0) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(String.format("Consuming error: Status code: %s, message: %s", billingResult.getResponseCode(), billingResult.getDebugMessage()), AndroidBillingSdk.getCode(billingResult));
                    }

                });
            }
        });
    }

    /**
     * Builds a PurchaseInfo holding just the product id and the caller's payload, so a failure
     * callback can tell which request failed. No other field is set here.
     */
    private PurchaseInfo createPurchaseInfoForError(String sku, String payload) {
        PurchaseInfo info = new PurchaseInfo();
        info.setSku(sku);
        info.setExtra(payload);
        return info;
    }

    /**
     * Runs after in-app details arrive. It queries owned "inapp" purchases, brings
     * pendingPurchasesTokens up to date, and only then passes the untouched detailsList to the
     * listener. Only in-app purchases are queried, so tracked tokens from subscription purchases
     * are not found in the result and are removed as well.
     */
    private void deleteIrrelevantPendingPurchases(List<ProductDetails> detailsList, ProductsDetailsListener listener) {
        PurchasesResponseListener purchasesListener = new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                AndroidBillingSdk.this.runOnGLThread(new Runnable() {
                    public void run() {
                        if (billingResult.getResponseCode() != 0) {
                            listener.onFailure("An error occurred while querying purchases", AndroidBillingSdk.getCode(billingResult));
                            return;
                        }
                        // Starts from a copy of every tracked token, and strikes off each token
                        // found in the result. Example: tracked {A, B}; result holds A and C, with
                        // C in state 2. C is added, A is struck off, and B is left to remove, so
                        // the set ends as {A, C}.
                        List<String> tokensListForRemoving = new ArrayList<>(AndroidBillingSdk.this.pendingPurchasesTokens);
                        boolean isDetailsValid = true;
                        // The loop stops at the first purchase whose first product is null.
                        // Purchases after it are not examined, so their tokens stay in the removal
                        // list.
                        for(int i = 0; i < purchases.size() && isDetailsValid; ++i) {
                            Purchase purchase = purchases.get(i);
                            // A purchase with getPurchaseState() == 2 stays tracked so a later
                            // update with state 1 can be reported by sendUpdatedPurchases.
                            boolean isAutoRenewing = purchase.getPurchaseState() == 2;
                            // Only the first product of a purchase is used as its id, here and in
                            // every other lookup in this class.
                            String sku = purchase.getProducts().get(0);
                            String purchaseToken = purchase.getPurchaseToken();
                            if (sku != null) {
                                if (isAutoRenewing) {
                                    AndroidBillingSdk.this.pendingPurchasesTokens.add(purchaseToken);
                                }

                                AndroidBillingSdk.LOG.debug("onSkuDetailsResponse Non consumed  purchase: {} \nResult: {} Signature: {}",
                                        purchase, billingResult, purchase.getSignature());
                            } else {
                                isDetailsValid = false;
                            }

                            // Runs for the purchase that ended the loop too, so its own token is
                            // kept.
                            tokensListForRemoving.remove(purchaseToken);
                        }

                        // Done whether or not the data was valid, so the token set is trimmed even
                        // when the listener then gets a failure.
                        Iterator<String> iterator = tokensListForRemoving.iterator();
                        while(iterator.hasNext()) {
                            String purchaseToken = iterator.next();
                            AndroidBillingSdk.this.pendingPurchasesTokens.remove(purchaseToken);
                        }

                        // On success the listener receives the details list from the earlier
                        // query, not the purchases.
                        if (isDetailsValid) {
                            listener.onSuccess(detailsList);
                        } else {
                            listener.onFailure("Receive invalid in-app details.", BillingErrorCode.UNKNOWN);
                        }

                    }
                });
            }
        };
        // The purchase query is limited to "inapp", matching the in-app details that triggered it.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        this.billingClient.queryPurchasesAsync(params, purchasesListener);
    }

    /**
     * Maps the client's response code to a BillingErrorCode. 3, 1, 7, 6, 2 and 12 each have their
     * own value, and every other code, including 0, gives UNKNOWN. For example, 7 gives
     * IN_APP_ALREADY_OWNED and 12 gives NO_INTERNET_CONNECTION.
     */
    @NonNull
    private static BillingErrorCode getCode(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 3) {
            return BillingErrorCode.BILLING_UNAVAILABLE;
        } else if (responseCode == 1) {
            return BillingErrorCode.USER_CANCELED;
        } else if (responseCode == 7) {
            return BillingErrorCode.IN_APP_ALREADY_OWNED;
        } else if (responseCode == 6) {
            return BillingErrorCode.ERROR;
        } else if (responseCode == 2) {
            return BillingErrorCode.SERVICE_UNAVAILABLE;
        } else {
            return responseCode == 12 ? BillingErrorCode.NO_INTERNET_CONNECTION : BillingErrorCode.UNKNOWN;
        }
    }

    private void getInAppsDetails(List<String> productIdentifiersList, ProductsDetailsListener listener) {
        // The retry closure calls this method again with the same arguments. isServiceReady queues
        // it and requestRepeater re-runs it, so a replay goes through the readiness check again.
        Runnable onServiceReady = () -> getInAppsDetails(productIdentifiersList, listener);
        if (!this.isServiceReady(onServiceReady, () -> {
            listener.onFailure("Billing is not supported", BillingErrorCode.BILLING_UNAVAILABLE);
        })) {
            return;
        }

        // Null ids are dropped. An empty or all-null input still reaches the strategy, with an
        // empty list.
        List<String> allProductsList = new ArrayList<>();

        for (String productId : productIdentifiersList) {
            if (productId != null) {
                allProductsList.add(productId);
            }
        }

        if (billingStrategy != null) {
            billingStrategy.queryInApps(billingClient, allProductsList, new InnerProductDetailsListener() {
                // The strategy may call back on any thread, so the handling is posted to the
                // rendering thread before detailsMap changes.
                @AnyThread
                public void onProductDetailsFetched(@NonNull BillingResult billingResult,
                                                    @NonNull List<ProductDetails> response,
                                                    @NonNull Map<String, InnerProductDetails> map) {
                    AndroidBillingSdk.this.runOnGLThread(new Runnable() {
                        public void run() {
                            if (billingResult.getResponseCode() == 0) {
                                AndroidBillingSdk.LOG.debug("Query inventory was successfully finished.");
                                // Merges the new entries. An id already cached is overwritten, and
                                // ids missing from this response keep their old entries.
                                AndroidBillingSdk.this.detailsMap.putAll(map);
                                // Success is withheld until the purchase query in
                                // deleteIrrelevantPendingPurchases finishes, so token tracking is
                                // current when the listener runs. That query can still turn the
                                // result into a failure.
                                AndroidBillingSdk.this.deleteIrrelevantPendingPurchases(response, listener);
                            } else if (!requestRepeater.repeatIfPossible(billingResult, onServiceReady)) {
                                String errorMessage = String.format("InApps details retrieving failed: Status code: %s, message: %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                                listener.onFailure(errorMessage, AndroidBillingSdk.getCode(billingResult));
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * Unlike the in-app path, null ids are passed through and no purchase query follows. Success
     * is reported as soon as the details are merged.
     */
    private void getSubscriptionsDetails(List<String> allProductIdentifiersList, ProductsDetailsListener listener) {
        Runnable onServiceReady = () -> getSubscriptionsDetails(allProductIdentifiersList, listener);
        if (!this.isServiceReady(onServiceReady, () -> {
            listener.onFailure("Billing is not supported", BillingErrorCode.BILLING_UNAVAILABLE);
        })) {
            return;
        }

        if (billingStrategy != null) {
            billingStrategy.querySubscriptions(billingClient, allProductIdentifiersList, new InnerProductDetailsListener() {
                public void onProductDetailsFetched(@NonNull BillingResult billingResult,
                                                    @NonNull List<ProductDetails> response,
                                                    @NonNull Map<String, InnerProductDetails> map) {
                    AndroidBillingSdk.this.runOnGLThread(new Runnable() {
                        public void run() {
                            if (billingResult.getResponseCode() == 0) {
                                AndroidBillingSdk.LOG.debug("Query subscriptions was successfully finished.");
                                // The same merge as for in-app details. Subscription entries share
                                // the map, so an id returned by both queries keeps whichever
                                // result arrived last.
                                AndroidBillingSdk.this.detailsMap.putAll(map);
                                listener.onSuccess(response);
                            } else if (!requestRepeater.repeatIfPossible(billingResult, onServiceReady)) {
                                String errorMessage = String.format("Subscriptions details retrieving failed: Status code: %s, message: %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                                listener.onFailure(errorMessage, AndroidBillingSdk.getCode(billingResult));
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * Returns true only when isReady() is true and a strategy exists. Otherwise the task is queued. If
     * the client is already ready but has no strategy, no new setup is started and the task waits
     * for a setup that is already running. An unready call starts a setup or joins the one that
     * is running; if it fails, the onServiceUnsupported of every joined call is run.
     */
    private boolean isServiceReady(@NonNull Runnable task, @NonNull Runnable onServiceUnsupported) {
        LOG.debug("IAB initialized: " + billingClient.isReady());
        if (billingClient.isReady() && billingStrategy != null) {
            return true;
        } else if (billingClient.isReady() && billingStrategy == null) {
            tasks.add(task);
            return false;
        } else {
            tasks.add(task);
            LOG.debug("BillingSdk. Start billing setup.");
            startSetup(onServiceUnsupported, null);
            return false;
        }
    }

    /**
     * Allows one connection attempt at a time. A second caller is added to the running
     * BillingClientListener and gets that attempt's result, because a second startConnection would
     * be refused while connecting.
     */
    private void startSetup(@Nullable Runnable onServiceUnsupported, @Nullable InitializationListener listener) {
        if (setup != null) {
            setup.join(onServiceUnsupported, listener);
        } else {
            setup = new BillingClientListener(onServiceUnsupported, listener);
            // setup stays non-null until onBillingSetupFinished clears it on the rendering thread.
            billingClient.startConnection(setup);
        }
    }

    /**
     * Finishes a purchase the caller has handled. It queries the product's details again, finds
     * the owned purchase in the cached maps, and then acknowledges a subscription or consumes an
     * in-app product. detailsMap must already hold the product, because its cached isSubscription
     * picks both the query and the map.
     */
    void completePayment(String productIdentifier, BillingOperationHandler listener) {
        Runnable onServiceReady = () -> completePayment(productIdentifier, listener);
        if (!isServiceReady(onServiceReady, () -> {
            listener.onFailure("Billing is not supported", BillingErrorCode.BILLING_UNAVAILABLE);
        })) {
            return;
        }

        InnerProductDetails details = detailsMap.get(productIdentifier);
        // Details are never fetched here. A caller that skipped getProductsDetails or makePayment
        // fails at once with BILLING_OPERATION_FAILED.
        if (details == null) {
            listener.onFailure("Before consuming the payment of the product, you must obtain the details of this product.",
                    BillingErrorCode.BILLING_OPERATION_FAILED);
            return;
        }

        InnerProductDetailsListener productDetailsListener = new InnerProductDetailsListener() {
            public void onProductDetailsFetched(@NonNull BillingResult billingResult,
                                                @NonNull List<ProductDetails> response,
                                                @NonNull Map<String, InnerProductDetails> map) {

                AndroidBillingSdk.this.runOnGLThread(() -> {
                    if (billingResult.getResponseCode() == 0) {
                        InnerProductDetails responseProductDetails = null;
                        Purchase purchase = null;
                        // The returned map is searched for the requested id. The purchase comes
                        // from the cache filled by the last purchase query, which this method does
                        // not refresh.
                        for (String iapSkuId : map.keySet()) {
                            responseProductDetails = map.get(iapSkuId);
                            if (iapSkuId.equals(productIdentifier) && responseProductDetails != null) {
                                if (responseProductDetails.isSubscription()) {
                                    purchase = AndroidBillingSdk.this.subscriptionPurchasesMap.get(productIdentifier);
                                } else {
                                    purchase = AndroidBillingSdk.this.inAppPurchasesMap.get(productIdentifier);
                                }
                                // Breaking here keeps responseProductDetails on the matching
                                // entry. With no match, the loop ends on another entry, but
                                // purchase stays null, so that entry is never used.
                                break;
                            }
                        }
                        if (purchase != null) {
                            AndroidBillingSdk.LOG.debug("onSkuDetailsResponse Got purchase for consume: {}", response);
                            // This uses the freshly returned details to choose between
                            // acknowledging and consuming. The cached details chose only which
                            // query to run.
                            if (responseProductDetails.isSubscription()) {
                                AndroidBillingSdk.this.acknowledgePurchase(purchase, listener);
                            } else {
                                AndroidBillingSdk.this.consumePurchase(purchase, listener);
                            }
                        } else {
                            // No cached purchase counts as success, because there is nothing to
                            // acknowledge or consume.
                            listener.onSuccess();
                        }
                    } else {
                        String errorMessage = String.format("Restore failed: Status code: %s, message: %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                        AndroidBillingSdk.LOG.error("onSkuDetailsResponse error: " + errorMessage);
                        listener.onFailure(errorMessage, AndroidBillingSdk.getCode(billingResult));
                    }

                });
            }
        };
        // Exactly one of the two queries runs, chosen by the cached details. Both share
        // productDetailsListener.
        if (details.isSubscription()) {
            if (billingStrategy != null) {
                billingStrategy.querySubscriptions(billingClient, Collections.singletonList(productIdentifier), productDetailsListener);
            }
        }

        if (!details.isSubscription()) {
            if (billingStrategy != null) {
                billingStrategy.queryInApps(billingClient, Collections.singletonList(productIdentifier), productDetailsListener);
            }
        }
    }

    /**
     * Refreshes the "subs" cache and reports it as a map from product id to ProductDetails. Each
     * ProductDetails is built from a purchase's original JSON and signature.
     */
    void getActiveSubscriptions(ActiveSubscriptionsListener listener) {
        Runnable onServiceReady = () -> getActiveSubscriptions(listener);
        if (!isServiceReady(onServiceReady, () -> {
            listener.onFailure("Billing is not supported", BillingErrorCode.BILLING_UNAVAILABLE);
        })) {
            return;
        }
        InnerPurchasesResponseListener responseListener = new InnerPurchasesResponseListener() {
            public void onFailure(@NonNull final BillingResult billingResult) {
                String errorMessage = String.format("Get active subscriptions error: Status code: %s, message: %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                listener.onFailure(errorMessage, AndroidBillingSdk.getCode(billingResult));
            }

            // queryPurchases rebuilds subscriptionPurchasesMap on the rendering thread before
            // calling this. The map is therefore current, and the result is built from it rather
            // than from the purchases argument.
            public void onSuccess(@NonNull List<Purchase> purchases) {
                Map<String, ProductDetails> map = new HashMap<>();
                LOG.debug("User active subscriptions: ");
                for (Map.Entry<String, Purchase> entry : subscriptionPurchasesMap.entrySet()) {
                    LOG.debug(entry.getKey());
                    ProductDetails productDetails = ProductDetailsFactory.createForPurchasedProductDetails(
                            entry.getValue().getOriginalJson(),
                            entry.getValue().getSignature());
                    // Keys are the first product of each purchase, as stored by queryPurchases, so
                    // two purchases of the same id produce one entry.
                    map.put(entry.getKey(), productDetails);
                }
                LOG.debug("User active subscriptions: onSuccess");
                listener.onSuccess(map);
            }
        };
        queryPurchases("subs", responseListener);
    }

    /**
     * Queries in-app and subscription details for the same ids and merges them. The caller gets
     * one success, sent when the second query succeeds. The first failure is forwarded, whether or
     * not the other query has succeeded. After that failure, the other query's result is ignored.
     */
    void getProductsDetails(List<String> productsIdentifiersList, ProductsDetailsListener listener) {
        // One listener is shared by both queries, and its syncObject and result list belong to
        // this single call. All changes are posted to the rendering thread, so the two callbacks
        // never run at the same time.
        ProductsDetailsListener combineListener = new ProductsDetailsListener() {
            final DetailsSyncObject syncObject = new DetailsSyncObject();
            final List<ProductDetails> result = new ArrayList<>();

            @Override
            public void onSuccess(List<ProductDetails> details) {
                AndroidBillingSdk.this.runOnGLThread(() -> {
                    // The first success stores its list and moves to OTHER_DETAILS_RECEIVED. The
                    // second appends its list and sends the combined result. Example: in-apps [A]
                    // and subscriptions [B] give one success with [A, B], ordered by arrival.
                    // After an error, neither case matches, so later successes are dropped.
                    switch (syncObject.syncState) {
                        case OTHER_DETAILS_RECEIVED:
                            result.addAll(details);
                            listener.onSuccess(result);
                            break;
                        case OTHER_DETAILS_NOT_RECEIVED:
                            result.addAll(details);
                            syncObject.syncState = DetailsSyncObject.SyncState.OTHER_DETAILS_RECEIVED;
                            break;
                    }

                });
            }

            @Override
            public void onFailure(String message, BillingErrorCode errorCode) {
                AndroidBillingSdk.this.runOnGLThread(() -> {
                    // The error state lets only the first failure through. A later failure from
                    // the other query is swallowed.
                    if (syncObject.syncState != DetailsSyncObject.SyncState.OTHER_DETAILS_RECEIVED_WITH_ERROR) {
                        syncObject.syncState = DetailsSyncObject.SyncState.OTHER_DETAILS_RECEIVED_WITH_ERROR;
                        listener.onFailure(message, errorCode);
                    }

                });
            }
        };

        // Both queries start at once. If the client is not ready, each queues itself and both join
        // the same setup through startSetup.
        getInAppsDetails(productsIdentifiersList, combineListener);
        getSubscriptionsDetails(productsIdentifiersList, combineListener);
    }

    /**
     * If isReady() is already true, success is reported at once, or nothing happens when listener is
     * null. Otherwise a setup is started, or the running one joined, that reports to the listener.
     */
    void initialize(@Nullable InitializationListener listener) {
        // When the client is ready and listener is null, neither branch runs, so the call does
        // nothing.
        if (billingClient.isReady() && listener != null) {
            listener.onSuccess();
        } else if (!billingClient.isReady()) {
            startSetup(null, listener);
        }
    }

    /**
     * Fetches fresh details, stores the caller in innerPaymentListener, and launches the purchase
     * flow. The final result comes later through onPurchasesUpdated. listener may be null, and the
     * failures reported from this method are then skipped.
     */
    void makePayment(String productIdentifier, String payload, PaymentListener listener) {
        Runnable onServiceReady = () -> makePayment(productIdentifier, payload, listener);
        if (!isServiceReady(onServiceReady, () -> {
            if (listener != null) {
                listener.onFailure(PaymentOperation.PURCHASE,
                        createPurchaseInfoForError(productIdentifier, payload),
                        "Billing is not supported",
                        BillingErrorCode.BILLING_UNAVAILABLE);
            }
        })) {
            return;
        }

        getProductsDetails(Collections.singletonList(productIdentifier), new ProductsDetailsListener() {
            public void onSuccess(List<ProductDetails> response) {
                // Reads the cache instead of the response, because getProductsDetails merges the
                // details into detailsMap before it reports success.
                InnerProductDetails details = detailsMap.get(productIdentifier);
                if (details == null) {
                    if (listener != null) {
                        listener.onFailure(PaymentOperation.PURCHASE,
                                createPurchaseInfoForError(productIdentifier, payload),
                                "There is no in-app with id = " + productIdentifier,
                                BillingErrorCode.IN_APP_UNAVAILABLE);
                    }
                    return;
                }
                // Only one payment is tracked. This replaces any earlier one, and the earlier
                // listener then receives nothing through onPurchasesUpdated.
                innerPaymentListener = new InnerPaymentListener(productIdentifier, payload, listener);
                // The billing flow is started from the UI thread, as the billing client requires
                // for launching it.
                runOnUiThread(() -> {
                    if (billingStrategy != null) {
                        billingStrategy.launchBillingFlowForMakingPayment(billingClient, details, activity);
                    }
                });
            }

            public void onFailure(String message, BillingErrorCode errorCode) {
                if (listener != null) {
                    listener.onFailure(PaymentOperation.PURCHASE,
                            createPurchaseInfoForError(productIdentifier, payload),
                            message,
                            errorCode);
                }
            }
        });
    }

    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        AndroidBillingSdk.this.runOnGLThread(new Runnable() {
            public void run() {

                if (billingResult.getResponseCode() == 0) {
                    // Starts an asynchronous refresh of both purchase caches. The loop below does
                    // not wait for it.
                    AndroidBillingSdk.this.queryPurchasesHistory();
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            LOG.debug("onPurchasesUpdated Purchase successfully finished: {}", purchase);

                            // A token that is already tracked is neither tracked again nor
                            // reported to the payment listener here. Its change of state is
                            // reported by sendUpdatedPurchases instead.
                            if (AndroidBillingSdk.this.pendingPurchasesTokens.contains(purchase.getPurchaseToken())) {
                                continue;
                            }
                            // A new purchase in state 2 starts being tracked, and is still
                            // reported to the payment listener below with that flag set.
                            if (purchase.getPurchaseState() == 2) {
                                AndroidBillingSdk.this.pendingPurchasesTokens.add(purchase.getPurchaseToken());
                            }
                            String purchaseId = purchase.getProducts().get(0);
                            // The payment in progress is matched by the first product id. Updates
                            // for other ids leave it waiting.
                            if (AndroidBillingSdk.this.innerPaymentListener != null && AndroidBillingSdk.this.innerPaymentListener.productId.equals(purchaseId)) {
                                AndroidBillingSdk.this.innerPaymentListener.listener.onSuccess(PaymentOperation.PURCHASE,
                                        new PurchaseInfo(purchaseId,
                                                purchase.getSignature(),
                                                purchase.getPurchaseState() == 2,
                                                purchase.getOriginalJson(),
                                                purchase.getOrderId(),
                                                detailsMap.get(purchaseId).isSubscription(),
                                                purchase.getPurchaseToken()),
                                        null);
                                // Cleared after the first match, so a second purchase of the same
                                // id in this list, or a later update, cannot report to the same
                                // caller twice.
                                AndroidBillingSdk.this.innerPaymentListener = null;
                            }
                        }
                        // Gets the full list, including tracked tokens skipped above. A token
                        // added in this loop with state 2 is reported again there, because
                        // sendUpdatedPurchases reports every purchase in state 2.
                        sendUpdatedPurchases(purchases);
                    }
                } else {
                    // Any non-zero status fails the payment in progress through getCode. For
                    // example, status 1 becomes USER_CANCELED. Without a payment in progress, the
                    // failure is not reported anywhere.
                    if (AndroidBillingSdk.this.innerPaymentListener != null) {
                        AndroidBillingSdk.this.innerPaymentListener.listener.onFailure(PaymentOperation.PURCHASE,
                                AndroidBillingSdk.this.createPurchaseInfoForError(AndroidBillingSdk.this.innerPaymentListener.productId, AndroidBillingSdk.this.innerPaymentListener.payload),
                                String.format("Purchase failed: Status code: %s, message: %s", billingResult.getResponseCode(), billingResult.getDebugMessage()),
                                AndroidBillingSdk.getCode(billingResult));
                        innerPaymentListener = null;
                    }
                }

            }
        });
    }

    void removePendingPurchaseStatusListener() {
        pendingPurchasesStatusListener = null;
    }

    /**
     * Collects purchases of both types, fetches their details so detailsMap covers every id, and
     * reports each as a PurchaseInfo. Tokens with getPurchaseState() == 2 are tracked, and tracked
     * tokens absent from the result are removed.
     */
    void requestNotValidatedPurchases(NotValidatedPurchasesListener listener) {
        final Runnable onServiceReady = () -> requestNotValidatedPurchases(listener);
        if (!isServiceReady(onServiceReady, () -> {
            listener.onFailure("Billing is not supported", BillingErrorCode.ERROR);
        })) {
            return;
        }

        // Runs both purchase queries. Both caches are rebuilt before the merged list arrives here
        // on the rendering thread.
        queryAllPurchases(new InnerPurchasesResponseListener() {
            @Override
            public void onSuccess(@NonNull List<Purchase> purchases) {
                List<PurchaseInfo> listOfPurchases = new ArrayList<>();
                // Ids are collected as they come, duplicates included, and passed unchanged to
                // getProductsDetails.
                List<String> identifiers = new ArrayList<>();
                for (Purchase p : purchases) {
                    identifiers.add(p.getProducts().get(0));
                }
                // With no purchases, the details query is skipped and an empty list is reported as
                // success.
                if (!identifiers.isEmpty()) {
                    getProductsDetails(identifiers, new ProductsDetailsListener() {
                        @Override
                        public void onSuccess(List<ProductDetails> response) {
                            // The same token reconciliation as in
                            // deleteIrrelevantPendingPurchases, but over purchases of both types,
                            // so tracked subscription tokens that are still owned are kept.
                            List<String> tokensListForRemoving = new ArrayList<>(pendingPurchasesTokens);
                            boolean isDetailsValid = true;
                            for (int i = 0; i < purchases.size() && isDetailsValid; ++i) {
                                Purchase purchase = purchases.get(i);
                                boolean isAutoRenewing = purchase.getPurchaseState() == 2;
                                String sku = purchase.getProducts().get(0);
                                String purchaseToken = purchase.getPurchaseToken();
                                if (sku != null) {
                                    if (isAutoRenewing) {
                                        pendingPurchasesTokens.add(purchaseToken);
                                    }

                                    // The entry for sku is expected in detailsMap, because
                                    // getProductsDetails has just merged details for every
                                    // collected id.
                                    PurchaseInfo info = new PurchaseInfo(sku,
                                            purchase.getSignature(),
                                            purchase.getPurchaseState() == 2,
                                            purchase.getOriginalJson(),
                                            purchase.getOrderId(),
                                            detailsMap.get(sku).isSubscription(),
                                            purchase.getPurchaseToken());
                                    listOfPurchases.add(info);

                                } else {
                                    isDetailsValid = false;
                                }

                                tokensListForRemoving.remove(purchaseToken);
                            }

                            Iterator<String> iterator = tokensListForRemoving.iterator();

                            while (iterator.hasNext()) {
                                String purchaseToken = iterator.next();
                                pendingPurchasesTokens.remove(purchaseToken);
                            }

                            // A purchase with a null first product ends the loop and fails the
                            // whole call. The PurchaseInfo entries already built are discarded.
                            if (isDetailsValid) {
                                listener.onSuccess(listOfPurchases);
                            } else {
                                listener.onFailure("Receive invalid purchases data.", BillingErrorCode.ERROR);
                            }

                        }

                        @Override
                        public void onFailure(String message, BillingErrorCode errorCode) {
                            listener.onFailure(message, errorCode);
                        }
                    });
                } else {
                    listener.onSuccess(listOfPurchases);
                }
            }

            @Override
            public void onFailure(@NonNull BillingResult billingResult) {
                String errorMessage = String.format("Purchases retrieving failed: Status code: %s, message: %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                listener.onFailure(errorMessage, AndroidBillingSdk.getCode(billingResult));
            }
        });
    }

    /**
     * Always fails with FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM, without touching the client or the
     * readiness check.
     */
    void restorePayments(PaymentsRestoreListener listener) {
        String errorMessage = "Feature is not supported on this platform";
        listener.onFailure(errorMessage, BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM);
    }

    /**
     * Replaces any earlier listener. Passing null has the same effect as
     * removePendingPurchaseStatusListener.
     */
    void setPendingPurchaseStatusListener(@Nullable PendingPurchasesStatusListener listener) {
        this.pendingPurchasesStatusListener = listener;
    }

    /**
     * Replaces the active subscription oldSkuId with newSkuId. Missing details for newSkuId are
     * fetched first, and then the method re-enters; if they are still missing, the call fails.
     */
    void updateSubscription(String newSkuId, String oldSkuId, int code, String stubDeveloperPayload, final PaymentListener listener) {
        Runnable onServiceReady = () -> updateSubscription(newSkuId, oldSkuId, code, stubDeveloperPayload, listener);
        if (!this.isServiceReady(onServiceReady, () -> {
            if (listener != null) {
                listener.onFailure(PaymentOperation.PURCHASE,
                        this.createPurchaseInfoForError(newSkuId, stubDeveloperPayload),
                        "Billing is not supported",
                        BillingErrorCode.BILLING_UNAVAILABLE);
            }
        })) {
            return;
        }

        final InnerProductDetails innerProductDetails = detailsMap.get(newSkuId);
        // Missing details are fetched and the method is called again. The check in onSuccess stops
        // the call from going round again when the product still has no details.
        if (innerProductDetails == null) {
            getProductsDetails(Collections.singletonList(newSkuId), new ProductsDetailsListener() {
                @Override
                public void onSuccess(List<ProductDetails> response) {
                    if (detailsMap.get(newSkuId) == null) {
                        onFailure("There is no subscription with id = " + newSkuId, BillingErrorCode.IN_APP_UNAVAILABLE);
                        return;
                    }
                    updateSubscription(newSkuId, oldSkuId, code, stubDeveloperPayload, listener);
                }

                @Override
                public void onFailure(String message, BillingErrorCode errorCode) {
                    if (listener != null) {
                        listener.onFailure(PaymentOperation.PURCHASE,
                                createPurchaseInfoForError(newSkuId, stubDeveloperPayload),
                                message,
                                errorCode);
                    }
                }
            });
            return;
        }

        // Refreshes the subscription cache first, so the old subscription is looked up in a
        // current map.
        queryPurchases("subs", new InnerPurchasesResponseListener() {
            @Override
            public void onSuccess(@NonNull List<Purchase> purchases) {
                Purchase purchase = subscriptionPurchasesMap.get(oldSkuId);
                if (purchase == null) {
                    // Unlike the other failure paths, listener is used here without a null check.
                    listener.onFailure(PaymentOperation.PURCHASE,
                            createPurchaseInfoForError(newSkuId, stubDeveloperPayload),
                            "Active subscription with " + oldSkuId + " SKU not found",
                            BillingErrorCode.OLD_SUBSCRIPTION_SKU_ERROR);
                    return;
                }
                // Replaces any payment in progress, as in makePayment. The result arrives through
                // onPurchasesUpdated under newSkuId.
                innerPaymentListener = new InnerPaymentListener(newSkuId, stubDeveloperPayload, listener);
                runOnUiThread(() -> {
                    if (billingStrategy != null) {
                        // code and the old purchase are passed to the strategy unchanged. This
                        // class does not interpret code.
                        billingStrategy.launchBillingFlowForUpdatingSubscription(billingClient, activity, purchase, code, innerProductDetails);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull BillingResult billingResult) {
                String errorMessage = String.format("Update subscription failed: Status code: %s, message: %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                listener.onFailure(PaymentOperation.PURCHASE,
                        createPurchaseInfoForError(newSkuId, stubDeveloperPayload),
                        errorMessage,
                        AndroidBillingSdk.getCode(billingResult));
            }
        });
    }

    /**
     * Runs the "inapp" and "subs" purchase queries with one shared listener. It gives a single
     * success holding both lists in arrival order, or the first failure only, using the same state
     * handling as getProductsDetails.
     */
    private void queryAllPurchases(@NonNull InnerPurchasesResponseListener listener) {
        InnerPurchasesResponseListener combineListener = new InnerPurchasesResponseListener() {
            final DetailsSyncObject syncObject = new DetailsSyncObject();

            final List<Purchase> result = new ArrayList<>();

            @Override
            public void onSuccess(@NonNull List<Purchase> purchases) {
                AndroidBillingSdk.this.runOnGLThread(() -> {
                    switch (syncObject.syncState) {
                        case OTHER_DETAILS_RECEIVED:
                            result.addAll(purchases);
                            listener.onSuccess(result);
                            break;
                        case OTHER_DETAILS_NOT_RECEIVED:
                            result.addAll(purchases);
                            syncObject.syncState = DetailsSyncObject.SyncState.OTHER_DETAILS_RECEIVED;
                            break;
                    }

                });
            }

            @Override
            public void onFailure(@NonNull BillingResult billingResult) {
                AndroidBillingSdk.this.runOnGLThread(() -> {
                    if (syncObject.syncState != DetailsSyncObject.SyncState.OTHER_DETAILS_RECEIVED_WITH_ERROR) {
                        syncObject.syncState = DetailsSyncObject.SyncState.OTHER_DETAILS_RECEIVED_WITH_ERROR;
                        listener.onFailure(billingResult);
                    }

                });
            }

        };

        queryPurchases("inapp", combineListener);
        queryPurchases("subs", combineListener);
    }

    /**
     * Runs even when isReady() is false, which is only logged. A non-zero status leaves both caches
     * unchanged and goes to the listener, which may be null.
     */
    private void queryPurchases(@NonNull final String type, @Nullable final InnerPurchasesResponseListener listener) {
        // Readiness is only logged. The query is sent to the client either way.
        if (!billingClient.isReady()) {
            LOG.debug("queryPurchases: BillingClient is not ready");
        }

        LOG.debug("queryPurchases: {}", type);
        PurchasesResponseListener purchasesListener = new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
                AndroidBillingSdk.this.runOnGLThread(new Runnable() {
                    public void run() {
                        if (billingResult.getResponseCode() != 0) {
                            if (listener != null) {
                                listener.onFailure(billingResult);
                            }
                            return;
                        }
                        // Only a successful query clears a map, and it clears only the map for its
                        // own type, so an in-app refresh never drops subscriptions. Any type other
                        // than "inapp" adds to subscriptionPurchasesMap, but only "subs" clears it
                        // first.
                        if (type.equals("inapp")) {
                            inAppPurchasesMap.clear();
                        } else if (type.equals("subs")) {
                            subscriptionPurchasesMap.clear();
                        }
                        for (Purchase p : purchasesList) {
                            // Keyed by the first product. If two purchases share it, the later one
                            // in the list overwrites the earlier.
                            String sku = p.getProducts().get(0);
                            if (type.equals("inapp")) {
                                inAppPurchasesMap.put(sku, p);
                            } else {
                                subscriptionPurchasesMap.put(sku, p);
                            }
                        }
                        // Called after the map is rebuilt, so listeners can read the cache for
                        // this type.
                        if (listener != null) {
                            listener.onSuccess(purchasesList);
                        }
                    }
                });
            }
        };
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(type)
                .build();
        this.billingClient.queryPurchasesAsync(params, purchasesListener);
    }

    /**
     * Refreshes both caches without a listener. Failures are ignored, and the caches keep their
     * old contents.
     */
    private void queryPurchasesHistory() {
        queryPurchases("inapp", null);
        queryPurchases("subs", null);
    }

    /**
     * A null runnable is ignored. BillingClientListener relies on this when a joined
     * onServiceUnsupported or task is null.
     */
    private void runOnGLThread(@Nullable Runnable runnable) {
        if (runnable != null) {
            glThread.run(runnable);
        }
    }

    private void runOnUiThread(@Nullable Runnable runnable) {
        if (runnable != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Reports changes for tracked tokens. A tracked token with getPurchaseState() == 1 is removed
     * from the set and reported. Any purchase with getPurchaseState() == 2 is reported. Other
     * purchases are skipped. Nothing happens while the set is empty.
     */
    private void sendUpdatedPurchases(@Nullable List<Purchase> purchaseList) {
        // With an empty token set, nothing is built or reported, even for purchases in state 2.
        if (pendingPurchasesTokens.size() > 0) {
            List<PurchaseInfo> pendingTokensList = new ArrayList<>();
            if (purchaseList != null) {
                for (Purchase purchase : purchaseList) {
                    List<String> ids = purchase.getProducts();
                    String sku = ids.get(0);
                    // Example: token T is tracked and arrives with state 1. It is removed from the
                    // set and reported with the state-2 flag false. If it arrives with state 2
                    // again, the else branch reports it and it stays tracked.
                    if (pendingPurchasesTokens.contains(purchase.getPurchaseToken()) && purchase.getPurchaseState() == 1) {
                        pendingPurchasesTokens.remove(purchase.getPurchaseToken());
                        PurchaseInfo info = new PurchaseInfo(sku,
                                purchase.getSignature(),
                                purchase.getPurchaseState() == 2,
                                purchase.getOriginalJson(),
                                purchase.getOrderId(),
                                detailsMap.get(sku).isSubscription(),
                                purchase.getPurchaseToken());
                        pendingTokensList.add(info);

                    } else if (purchase.getPurchaseState() == 2) {
                        // Any purchase in state 2 is reported, tracked or not, once at least one
                        // token is tracked.
                        PurchaseInfo info = new PurchaseInfo(sku,
                                purchase.getSignature(),
                                purchase.getPurchaseState() == 2,
                                purchase.getOriginalJson(),
                                purchase.getOrderId(),
                                detailsMap.get(sku).isSubscription(),
                                purchase.getPurchaseToken());
                        pendingTokensList.add(info);

                    }
                }
            }
            // The listener is called once per update with every collected entry, and not at all
            // when nothing was collected.
            if (pendingPurchasesStatusListener != null && pendingTokensList.size() > 0) {
                pendingPurchasesStatusListener.onStatusUpdated(pendingTokensList);
            }
        }
    }

    /**
     * One instance per setup. It holds the failure callbacks and initialization listeners of the
     * calls that started or joined it and clears them after the first setup result.
     */
    private class BillingClientListener implements BillingClientStateListener {
        /**
         * Parallel to onServiceUnsupported. Each start or join adds one entry to both lists, and
         * either entry may be null.
         */
        private final List<InitializationListener> initializationListeners = new ArrayList<>();

        private final List<Runnable> onServiceUnsupported = new ArrayList<>();

        BillingClientListener(@Nullable Runnable onServiceUnsupported,
                              @Nullable InitializationListener initializationListener) {
            join(onServiceUnsupported, initializationListener);
        }

        void join(@Nullable Runnable onServiceUnsupported,
                  @Nullable InitializationListener initializationListener) {
            this.onServiceUnsupported.add(onServiceUnsupported);
            this.initializationListeners.add(initializationListener);
        }

        /**
         * Does nothing. After a disconnect, isReady() returns false, so the next request that
         * needs the client goes through isServiceReady and starts a new setup.
         */
        public void onBillingServiceDisconnected() {

        }

        /**
         * Purchase caches are refreshed whatever the result. On status 0, the strategy is chosen
         * before the listener and queued tasks run, because those tasks call isServiceReady, which
         * needs billingStrategy set. On any other status, queued tasks are dropped and the
         * onServiceUnsupported of each call that started or joined this setup runs.
         */
        public void onBillingSetupFinished(@NonNull final BillingResult billingResult) {
            AndroidBillingSdk.this.runOnGLThread(new Runnable() {
                public void run() {
                    // Cleared before any listener or task runs, so a call made from them starts a
                    // fresh setup instead of joining this finished one.
                    if (setup == BillingClientListener.this) {
                        setup = null;
                    }
                    // Runs before the status check. With a failed setup, these queries fail as
                    // well, and the caches keep their contents.
                    AndroidBillingSdk.this.queryPurchasesHistory();
                    int responseCode = billingResult.getResponseCode();
                    LOG.debug("onBillingSetupFinished: {} {}", responseCode, billingResult.getDebugMessage());
                    if (responseCode == 0) {
                        setUpBillingStrategy();
                        for (InitializationListener initializationListener : initializationListeners) {
                            if (initializationListener != null) {
                                initializationListener.onSuccess();
                            }
                        }

                        // Tasks are posted rather than run here. Each task runs after
                        // tasks.clear() below, and then passes isServiceReady, because
                        // billingStrategy is set by then. A task that queued itself again would
                        // otherwise be wiped by the clear.
                        for (Runnable task : tasks) {
                            AndroidBillingSdk.this.runOnGLThread(task);
                        }
                    } else {
                        for (InitializationListener initializationListener : initializationListeners) {
                            if (initializationListener != null) {
                                String errorMessage = String.format("Initialization error: Status code: %s, message: %s",
                                        billingResult.getResponseCode(), billingResult.getDebugMessage());
                                initializationListener.onFail(errorMessage, AndroidBillingSdk.getCode(billingResult));
                            }
                        }
                        // Failure callbacks are posted the same way. The queued tasks themselves
                        // are discarded by the clear below.
                        for (Runnable task : onServiceUnsupported) {
                            AndroidBillingSdk.this.runOnGLThread(task);
                        }
                    }
                    // tasks is shared with the outer class and cleared on both paths. The two
                    // lists of this setup are emptied, so a stray second result does nothing.
                    tasks.clear();
                    onServiceUnsupported.clear();
                    initializationListeners.clear();

                }

            });
        }

        /**
         * Chosen once for the life of this object. ModernBillingStrategy is used only when all
         * three billingClient.isFeatureSupported checks return 0; otherwise LegacyBillingStrategy.
         */
        private void setUpBillingStrategy() {
            // Keeps the first choice if a later setup succeeds after a reconnect.
            if (billingStrategy != null) {
                return;
            } else {
                boolean isFFFSupported = false;
                boolean isSubscriptionsSupported = false;
                boolean isSubscriptionsUpdateSupported = false;

                // Each feature string is checked once, and only a status of 0 counts as supported.
                isFFFSupported = billingClient.isFeatureSupported("fff").getResponseCode() == 0;
                isSubscriptionsSupported = billingClient.isFeatureSupported("subscriptions").getResponseCode() == 0;
                isSubscriptionsUpdateSupported = billingClient.isFeatureSupported("subscriptionsUpdate").getResponseCode() == 0;

                if (isFFFSupported && isSubscriptionsSupported && isSubscriptionsUpdateSupported) {
                    billingStrategy = new ModernBillingStrategy();
                } else {
                    billingStrategy = new LegacyBillingStrategy();
                }
            }
        }
    }

    /**
     * Records the one purchase flow in progress. onPurchasesUpdated matches productId against the
     * first product of each update, and uses payload to build the failure info.
     */
    private static class InnerPaymentListener {
        private final PaymentListener listener;
        private final String productId;
        private final String payload;

        InnerPaymentListener(String productId, String payload, PaymentListener listener) {
            this.productId = productId;
            this.payload = payload;
            this.listener = listener;
        }
    }
}
