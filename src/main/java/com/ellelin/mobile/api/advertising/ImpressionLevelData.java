/*
 * Mutable record of one ad impression's revenue details. Strings start empty except currency,
 * which starts as USD, and the two doubles start at 0, so a freshly built instance already reports
 * usable defaults. String setters ignore null, so getters never return null and a null input keeps
 * the earlier value.
 */
package com.ellelin.mobile.api.advertising;

public class ImpressionLevelData {

    /**
     * Empty-string defaults let callers read any field without a null check, even if its setter
     * was never called.
     */
    private String ab = "";
    private String countryCode = "";
    /**
     * The one non-empty default: an impression with no currency set reports USD.
     */
    private String currency = "USD";
    private String demandSource = "";
    private String encryptedCpm = "";
    private String impressionId = "";
    private String instanceId = "";
    private double lifetimeRevenue = 0;
    private double netPayout = 0;
    private String placement = "";
    private String placementType = "";
    private String priceAccuracy = "";
    private String renderingSDK = "";
    private String segmentName = "";

    public String getAB() {
        return ab;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDemandSource() {
        return demandSource;
    }

    public String getEncryptedCpm() {
        return encryptedCpm;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public double getLifetimeRevenue() {
        return lifetimeRevenue;
    }

    public double getNetPayout() {
        return netPayout;
    }

    public String getPlacement() {
        return placement;
    }

    public String getPlacementType() {
        return placementType;
    }

    public String getPriceAccuracy() {
        return priceAccuracy;
    }

    public String getRenderingSDK() {
        return renderingSDK;
    }

    public String getSegmentName() {
        return segmentName;
    }

    /**
     * Null is skipped, not stored: setAB("x") followed by setAB(null) leaves getAB() returning
     * "x". Every other String setter follows the same rule.
     */
    public void setAB(String ab) {
        if (ab != null) {
            this.ab = ab;
        }
    }

    public void setCountryCode(String countryCode) {
        if (countryCode != null) {
            this.countryCode = countryCode;
        }
    }

    public void setCurrency(String currency) {
        if (currency != null) {
            this.currency = currency;
        }
    }

    public void setDemandSource(String demandSource) {
        if (demandSource != null) {
            this.demandSource = demandSource;
        }
    }

    public void setEncryptedCpm(String encryptedCpm) {
        if (encryptedCpm != null) {
            this.encryptedCpm = encryptedCpm;
        }
    }

    public void setImpressionId(String impressionId) {
        if (impressionId != null) {
            this.impressionId = impressionId;
        }
    }

    public void setInstanceId(String instanceId) {
        if (instanceId != null) {
            this.instanceId = instanceId;
        }
    }

    /**
     * Unlike the String setters, there is no guard here; negative values, NaN and infinities are
     * stored as given.
     */
    public void setLifetimeRevenue(double lifetimeRevenue) {
        this.lifetimeRevenue = lifetimeRevenue;
    }

    public void setNetPayout(double netPayout) {
        this.netPayout = netPayout;
    }

    public void setPlacement(String placement) {
        if (placement != null) {
            this.placement = placement;
        }
    }

    public void setPlacementType(String placementType) {
        if (placementType != null) {
            this.placementType = placementType;
        }
    }

    public void setPriceAccuracy(String priceAccuracy) {
        if (priceAccuracy != null) {
            this.priceAccuracy = priceAccuracy;
        }
    }

    public void setRenderingSDK(String renderingSDK) {
        if (renderingSDK != null) {
            this.renderingSDK = renderingSDK;
        }
    }

    public void setSegmentName(String segmentName) {
        if (segmentName != null) {
            this.segmentName = segmentName;
        }
    }

    @Override
    public String toString() {
        // %f prints six decimals, so a netPayout of 0.5 appears as 0.500000, and String.format
        // uses the default locale, which can make the decimal separator a comma. The field order
        // here differs from the declaration order.
        return String.format(
                "ImpressionLevelData: demandSource='%s', impressionId='%s', " +
                        "netPayout='%f', placementType='%s', priceAccuracy='%s', renderingSDK='%s', " +
                        "countryCode='%s', currency='%s', instanceId='%s', placement='%s', lifetimeRevenue='%f', " +
                        "ab='%s', segmentName='%s', encryptedCpm='%s'",
                demandSource, impressionId, netPayout,
                placementType, priceAccuracy, renderingSDK,
                countryCode, currency, instanceId,
                placement, lifetimeRevenue, ab,
                segmentName, encryptedCpm
        );
    }
}
