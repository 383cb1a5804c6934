package com.ellelin.mobile.api.billing;

/**
 * Callback for any correcting purchase price request.
 */
public interface CorrectedPriceListener {

    /**
     * Invoked at any success on the backend part,
     * if success arises by any exceptional case expect price has changed then result will contain original price string.
     * @param newPrice corrected price as it required by the billing services
     */
    void onSuccess(String newPrice);

    /**
     * Invoked by any error on the backend part.
     * @param error error description
     * @param code error code
     */
    void onFailure(String error, BillingErrorCode code);

}
