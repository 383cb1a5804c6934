// Stand-in for the IronSource SDK: the impression data of one ad, read from the JSON object it is
// made from (keys as the getters' names: auctionId, adUnit, ...). A key that is absent reads null.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject json;

    public ImpressionData(JSONObject json) {
        this.json = json;
    }

    private String string(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    private Double number(String key) {
        return json.isNull(key) ? null : json.optDouble(key);
    }

    public String getAuctionId() { return string("auctionId"); }

    public String getAdUnit() { return string("adUnit"); }

    public String getAdNetwork() { return string("adNetwork"); }

    public String getInstanceName() { return string("instanceName"); }

    public String getInstanceId() { return string("instanceId"); }

    public String getCountry() { return string("country"); }

    public String getPlacement() { return string("placement"); }

    public Double getRevenue() { return number("revenue"); }

    public Double getLifetimeRevenue() { return number("lifetimeRevenue"); }

    public String getPrecision() { return string("precision"); }

    public String getAb() { return string("ab"); }

    public String getSegmentName() { return string("segmentName"); }

    public String getEncryptedCPM() { return string("encryptedCPM"); }
}
