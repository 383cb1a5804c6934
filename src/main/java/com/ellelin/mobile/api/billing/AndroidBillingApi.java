/*
 * Adapts the billing protocol to Android by forwarding most calls to one AndroidBillingSdk built
 * from the activity. Store id keys and refunds are answered at once with a
 * FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM failure. Price formatting is done locally: micros are
 * turned into a currency amount, formatted for a locale, then parsed back to check the round trip.
 * A mismatch sets a static flag, so this call and every later one, in any instance, use a fixed
 * two-digit fraction format; the flag is never reset.
 */
package com.ellelin.mobile.api.billing;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

public final class AndroidBillingApi implements com.ellelin.mobile.api.billing.BillingProtocol {

    /**
     * Multiplying micros by this gives the currency amount, so 1,990,000 micros becomes 1.99.
     */
    private static final double MICROS_TO_MILLIS_COEFF = 0.000001;
    private static final int FRACTION_DIGITS = 2;
    /**
     * Static and only ever set to true, so after one failed round-trip check all instances format
     * with FRACTION_DIGITS from then on.
     */
    private static boolean activateFractionDigitsWorkaround = false;

    /**
     * Receives every delegated call and is created once per instance.
     */
    private final AndroidBillingSdk sdk;

    /**
     * Constructs billing api protocol object with it delegating its job to sdk.
     */
    public AndroidBillingApi(BaseActivity activity) {
        sdk = new AndroidBillingSdk(activity);
    }

    /**
     * Maps protocol proration mode to the billing library's subscription proration mode value.
     */
    private int convertProrationMode(SubscriptionProrationMode mode) {
        // A null mode throws NullPointerException at the switch, and any mode not listed falls
        // through to return 1.
        switch (mode) {
            case IMMEDIATE_AND_CHARGE_PRORATED_PRICE:
                return 2;
            case IMMEDIATE_WITHOUT_PRORATION:
                return 3;
            case DEFERRED:
                return 6;
            case IMMEDIATE_AND_CHARGE_FULL_PRICE:
                return 5;
        }
        return 1;
    }

    @Override
    public void initialize(InitializationListener listener) {
        sdk.initialize(listener);
    }

    @Override
    public boolean isRestorePaymentsAvailable() {
        // Always false here, even though restorePayments is still passed on to the sdk.
        return false;
    }

    @Override
    public void requestNotValidatedPurchases(final NotValidatedPurchasesListener listener) {
        sdk.requestNotValidatedPurchases(listener);
    }

    @Override
    public void setPendingPurchaseStatusListener(PendingPurchasesStatusListener listener) {
        sdk.setPendingPurchaseStatusListener(listener);
    }

    @Override
    public void removePendingPurchaseStatusListener(PendingPurchasesStatusListener listener) {
        // The listener argument is not passed on, because the sdk call takes no listener.
        sdk.removePendingPurchaseStatusListener();
    }

    @Override
    public void completePayment(final String data, BillingOperationHandler handler) {
        sdk.completePayment(data, handler);
    }

    @Override
    public void getProductsDetails(String[] productsIds, ProductsDetailsListener listener) {
        // Arrays.asList wraps the array as a fixed-size list backed by it, and a null array throws
        // NullPointerException here.
        sdk.getProductsDetails(Arrays.asList(productsIds), listener);
    }

    @Override
    public void makePayment(final String sku, final String developerPayload, PaymentListener listener) {
        sdk.makePayment(sku, developerPayload, listener);
    }

    @Override
    public void updateSubscription(String oldProductId, String newProductId,
            SubscriptionProrationMode prorationMode, String developerPayload, PaymentListener listener) {
        // The sdk takes the new product id before the old one, which is the reverse of this
        // method's parameter order.
        sdk.updateSubscription(newProductId, oldProductId, convertProrationMode(prorationMode), developerPayload,
                listener);
    }

    @Override
    public void requestMicrosoftStoreIdKey(String serviceTicket, String publisherUserId,
            MicrosoftStoreIdKeyRequestHandler handler) {
        handler.onFailure("Feature is not supported on this platform",
                BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM);
    }

    @Override
    public void restorePayments(PaymentsRestoreListener listener) {
        sdk.restorePayments(listener);
    }

    @Override
    public void beginRefundProcess(String nativeTransactionID, RefundRequestListener refundRequestListener) {
        refundRequestListener.onFailure("Refund operation is only supported on iOS",
                BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM);
    }

    @Override
    public void getActiveSubscriptions(long startDateInMilliseconds, String[] productIds,
            ActiveSubscriptionsListener listener) {
        // Only the listener reaches the sdk, so the start date and product ids have no effect.
        sdk.getActiveSubscriptions(listener);
    }

    @Override
    public String formatPrice(long priceMicros, @Nullable String priceCurrencyCode, @Nullable String language) {
        Locale locale;
        // A null or empty language falls back to the device default locale.
        if (language == null || language.length() <= 0) {
            locale = Locale.getDefault();
        } else {
            locale = new Locale(language);
        }
        // Right-to-left locales are replaced by US formatting.
        if (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL)
            locale = Locale.US;
        Currency currency = null;
        try {
            // Currency.getInstance throws for a null or unknown code. The catch logs it and leaves
            // currency null, so the locale's currency is tried next and then USD.
            currency = Currency.getInstance(priceCurrencyCode);
        } catch (Throwable e) {
            AndroidBillingSdk.LOG.debug("Could not create currency based on currencyCode = {}. Message = {}",
                    priceCurrencyCode, e.getMessage());
        }
        if (currency == null) {
            try {
                currency = Currency.getInstance(locale);
            } catch (Throwable e) {
                AndroidBillingSdk.LOG.debug("Could not create currency based on locale = {}. Message = {}",
                        locale, e.getMessage());
            }
        }
        if (currency == null) {
            currency = Currency.getInstance("USD");
        }

        NumberFormat format = NumberFormat.getCurrencyInstance(locale);

        if (currency != null) {
            format.setCurrency(currency);
        }

        if (activateFractionDigitsWorkaround) {
            format.setMaximumFractionDigits(FRACTION_DIGITS);
            format.setMinimumFractionDigits(FRACTION_DIGITS);
            // For example, 1,990,000 micros formats with exactly two decimals, as 1.99, whatever
            // the currency's usual digit count is.
            return format.format(priceMicros * MICROS_TO_MILLIS_COEFF);
        }

        // This is the round-trip check: format, parse back and convert to micros. For a currency
        // shown without decimals, 1,990,000 micros can print as 2 and parse back to 2,000,000,
        // which differs and turns on the workaround.
        String result = format.format(priceMicros * MICROS_TO_MILLIS_COEFF);
        long formatPriceMicros = Long.MAX_VALUE;
        try {
            Number resultNumber = format.parse(result);
            double resultDouble = resultNumber.doubleValue();
            formatPriceMicros = (long) (resultDouble / MICROS_TO_MILLIS_COEFF);
        } catch (ParseException ignore) {
            // an unparsable result also switches to the fixed fraction digits format
        }
        if (formatPriceMicros != priceMicros) {
            activateFractionDigitsWorkaround = true;
            // The recursion goes only one level deep, because the flag is now true and the nested
            // call takes the early-return branch above.
            result = formatPrice(priceMicros, priceCurrencyCode, language);
        }
        return result;
    }
}
