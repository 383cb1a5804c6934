/*
 * Turns raw product JSON strings into ProductDetails objects. Both public builders parse the
 * string with getJSONObject and fill fields through the key helpers, which fall back to 0 or
 * NO_EXTRA for a missing or unreadable key instead of throwing. When the string is not a JSON
 * object, both log it and return getNotValidProductDetails, so a parse failure still yields an
 * object that carries the raw data rather than null.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsFactory
{
    private static final Log LOG = AndroidLog.forClass(ProductDetailsFactory.class);
    /**
     * Placeholder for string fields with no value, and the extra value of every object built here
     * except on the successful path of createForPurchasedProductDetails.
     */
    protected static final String NO_EXTRA = "";

    /**
     * Builds full details from a store product JSON. Each key is read on its own, so one missing
     * or mistyped key leaves only that field at its default.
     */
    public static ProductDetails createForProductDetails(String data) {
        JSONObject json = getJSONObject(data);

        if (json != null) {
            ProductDetails product = new ProductDetails();
            product.setData(data);

            // price_amount_micros is read twice: divided by 10000 it gives hundredths of a
            // currency unit, e.g. 1990000 gives 199, and 1995000 also gives 199 because integer
            // division truncates; the undivided value goes to priceMicros.
            product.setPriceAmount(longForKey(json, "price_amount_micros") / 10000);
            product.setPriceMicros(longForKey(json, "price_amount_micros"));
            product.setSku(stringForKey(json, "productId"));
            product.setTitle(stringForKey(json, "title"));
            product.setProductDescription(stringForKey(json, "description"));
            product.setType(stringForKey(json, "type"));
            product.setPrice(stringForKey(json, "price"));
            product.setPriceCurrencyCode(stringForKey(json, "price_currency_code"));
            product.setLocaleIdentifier(stringForKey(json, "price_locale"));
            product.setSubscriptionLength(intForKey(json, "subscription_period_length"));
            product.setSubscriptionPeriodUnit(stringForKey(json, "subscription_period_unit"));
            product.setExtra(NO_EXTRA);
            product.setValid(true);

            return product;
        }

        LOG.error("Can't parse product details, raw data = " + data);
        return getNotValidProductDetails(data);
    }

    /**
     * Builds details for an owned purchase: only productId is read from the JSON and extra comes
     * from the caller, while every price and text field is zeroed or NO_EXTRA. On a parse failure
     * the given extra is dropped, because the fallback sets NO_EXTRA.
     */
    public static ProductDetails createForPurchasedProductDetails(String data, String extra) {
        JSONObject json = getJSONObject(data);

        if (json != null) {
            ProductDetails product = new ProductDetails();
            product.setData(data);

            product.setSku(stringForKey(json, "productId"));
            product.setExtra(extra);


            product.setPriceAmount(0);
            product.setPriceMicros(0);
            product.setTitle(NO_EXTRA);
            product.setProductDescription(NO_EXTRA);
            product.setType(NO_EXTRA);
            product.setPrice(NO_EXTRA);
            product.setPriceCurrencyCode(NO_EXTRA);
            product.setLocaleIdentifier(NO_EXTRA);
            product.setSubscriptionLength(0);
            product.setSubscriptionPeriodUnit(NO_EXTRA);

            product.setValid(true);

            return product;
        }

        LOG.error("Can't parse product details, raw data = " + data);
        return getNotValidProductDetails(data);
    }

    /**
     * Returns null instead of throwing when data is not a valid JSON object; the exception is only
     * printed.
     */
    private static JSONObject getJSONObject(String data)
    {
        JSONObject json = null;

        try {
            json = new JSONObject(data);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Fallback for unparsable input: keeps the raw string in data and sets every other field to 0
     * or NO_EXTRA.
     */
    private static ProductDetails getNotValidProductDetails(String data) {
        ProductDetails product = new ProductDetails();
        product.setData(data);

        product.setSku(NO_EXTRA);
        product.setPriceAmount(0);
        product.setPriceMicros(0);
        product.setTitle(NO_EXTRA);
        product.setProductDescription(NO_EXTRA);
        product.setType(NO_EXTRA);
        product.setPrice(NO_EXTRA);
        product.setPriceCurrencyCode(NO_EXTRA);
        product.setLocaleIdentifier(NO_EXTRA);
        product.setSubscriptionLength(0);
        product.setSubscriptionPeriodUnit(NO_EXTRA);
        product.setExtra(NO_EXTRA);

        product.setValid(true);

        return product;
    }

    /**
     * Returns 0 both when the key is absent and when org.json cannot convert its value, so a
     * stored 0 and a failure look the same; only the failure case is logged.
     */
    private static int intForKey(JSONObject json, String key) {
        try {
            if (json != null && json.has(key))
            {
                int value = json.getInt(key);
                return value;
            }
        }
        catch (Exception e)
        {
            LOG.error("Can't find int by key " + key + " in json " + json.toString());
            e.printStackTrace();
        }

        return 0;
    }

    private static long longForKey(JSONObject json, String key) {
        try {
            if (json != null && json.has(key))
            {
                long value = json.getLong(key);
                return value;
            }
        }
        catch (Exception e)
        {
            LOG.error("Can't find long by key " + key + " in json " + json.toString());
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same pattern as the numeric helpers, with NO_EXTRA as the result for an absent or unreadable
     * key.
     */
    private static String stringForKey(JSONObject json, String key)
    {
        try {
            if (json != null && json.has(key))
            {
                return json.getString(key);
            }
        }
        catch (Exception e)
        {
            LOG.error("Can't find string by key " + key + " in json " + json.toString());
            e.printStackTrace();
        }

        return NO_EXTRA;
    }
}
