/*
 * Mutable holder for one purchase: its SKU, caller extra, raw JSON, order and transaction ids,
 * purchase token, and the pending and subscription flags. The constructors fill different subsets
 * of these fields and each field also has a setter, so which values are null, empty or set depends
 * on how the object was built.
 */
package com.ellelin.mobile.api.billing;

public class PurchaseInfo
{
    private String sku;
    private String extra;
    private boolean isPending;
    private String json;
    private String orderId;
    private String transactionId;
    private boolean isSubscription;
    private String purchaseToken;

    public String getExtra()
    {
        return extra;
    }

    public String getJson()
    {
        return json;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public boolean getPending()
    {
        return isPending;
    }


    public String getPurchaseToken(){
        return purchaseToken;
    }

    public String getSku()
    {
        return sku;
    }

    public boolean getSubscription() {
        return isSubscription;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /** Set Methods */

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public void setJson(String json)
    {
        this.json = json;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    public void setPending(boolean pending)
    {
        isPending = pending;
    }

    public void setPurchaseToken(String purchaseToken){
        this.purchaseToken = purchaseToken;
    }

    public void setSku(String sku)
    {
        this.sku = sku;
    }

    public void setSubscription(boolean subscription) {
        isSubscription = subscription;
    }

    /**
     * No constructor takes a transaction id, so this setter is the only way to give it a non-empty
     * value.
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{" +
                "sku='" + sku + '\'' +
                ", extra='" + extra + '\'' +
                ", isPending=" + isPending +
                ", json='" + json + '\'' +
                ", orderId='" + orderId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", isSubscription=" + isSubscription + '\'' +
                ", purchaseToken=" + purchaseToken + '\'' +
                '}';
    }

    /**
     * Sets every field except transactionId, which stays null.
     */
    public PurchaseInfo(String sku, String extra, boolean isPending, String json, String orderId, boolean isSubscription, String purchaseToken) {
        this.sku = sku;
        this.extra = extra;
        this.isPending = isPending;
        this.json = json;
        this.orderId = orderId;
        this.isSubscription = isSubscription;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Also omits orderId, so both orderId and transactionId stay null.
     */
    public PurchaseInfo(String sku, String extra, boolean isPending, String json, boolean isSubscription, String purchaseToken) {
        this.sku = sku;
        this.extra = extra;
        this.isPending = isPending;
        this.json = json;
        this.isSubscription = isSubscription;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Every string starts empty rather than null and both flags start false, so the getters return
     * no null until a setter stores one.
     */
    public PurchaseInfo() {
        sku = "";
        extra = "";
        isPending = false;
        json = "";
        orderId = "";
        transactionId = "";
        purchaseToken = "";
    }
}
