/*
 * Mutable holder for one product's store data, filled through setters (for Google products by
 * GoogleProductDetailsFactory) and read back through getters. The price is kept in three forms: a
 * display string, micros and priceAmount. verified() treats an entry as usable when its currency
 * code is non-empty, whatever the other fields hold.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.sucre.Strings;

public class ProductDetails {

    /**
     * In entries built by the factory, this is the billing library object's toString text.
     */
    private String data;
    private String extra;
    private String localeIdentifier;
    private String price;
    /**
     * Price in hundredths of the currency unit as the factory sets it, for example 199 for
     * 1,990,000 micros.
     */
    private long priceAmount;
    private String priceCurrencyCode;
    /**
     * Price in millionths of the currency unit, which is the form AndroidBillingApi.formatPrice
     * takes.
     */
    private long priceMicros;
    private String productDescription;
    private String sku;
    private int subscriptionLength;
    private String subscriptionPeriodUnit;
    private String title;
    private String type;
    /**
     * The factory methods always set this to true, and verified() does not read it.
     */
    private boolean valid;

    /**
     * These values match the billing library's product type strings, which the factory copies into
     * type.
     */
    interface ProductType {
        String IN_APP = "inapp";
        String SUBSCRIPTION = "subs";
    }

    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }

    public String getLocaleIdentifier() {
        return localeIdentifier;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmount() {
        return priceAmount;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getSku() {
        return sku;
    }

    public int getSubscriptionLength() {
        return subscriptionLength;
    }

    public String getSubscriptionPeriodUnit() {
        return subscriptionPeriodUnit;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean getValid() {
        return valid;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLocaleIdentifier(String localeIdentifier) {
        this.localeIdentifier = localeIdentifier;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmount(long priceAmount) {
        this.priceAmount = priceAmount;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setPriceMicros(long priceMicros) {
        this.priceMicros = priceMicros;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSubscriptionLength(int subscriptionLength) {
        this.subscriptionLength = subscriptionLength;
    }

    public void setSubscriptionPeriodUnit(String subscriptionPeriodUnit) {
        this.subscriptionPeriodUnit = subscriptionPeriodUnit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Only the currency code is checked, so an entry with a currency code but no title or price
     * still counts as verified, while an empty code fails.
     */
    public boolean verified() {
        return !Strings.isEmpty(getPriceCurrencyCode()); // other fields may be empty
    }
}
