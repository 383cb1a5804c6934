/*
 * Reports, per AdvertisingTypes value, whether offers are available, unavailable, or failed with
 * an error and message.
 */
package com.ellelin.mobile.api.advertising;

public interface OfferListener {

    void onOffersAvailable(AdvertisingTypes adType);
    void onOffersNotAvailable(AdvertisingTypes adType);
    void onOffersError(AdvertisingError error, String message, AdvertisingTypes adType);
}
