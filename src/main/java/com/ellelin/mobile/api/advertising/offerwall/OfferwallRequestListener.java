/*
 * Callbacks for an offerwall request: supported placements, or the error details.
 */
package com.ellelin.mobile.api.advertising.offerwall;

public interface OfferwallRequestListener {

    void onSuccess(String supportedPlacements);

    void onFailure(String errorMsg, int errorNum, String actionGenerated);
}
