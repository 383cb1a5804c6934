// Stand-in for the IronSource SDK: told of each shown ad's impression data.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
