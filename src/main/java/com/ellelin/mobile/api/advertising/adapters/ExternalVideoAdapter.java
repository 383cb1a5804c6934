/*
 * Wraps an external advertising SDK as an ad adapter. Initialization is skipped when the SDK
 * already reports itself initialized. requestAd asks the SDK for offers only while none are
 * available and passes this adapter as the offer callback, whose three methods relay the outcome
 * to every registered ad listener. Playback is handed to the SDK with a video callback that tags
 * each result with this adapter's source, and every revenue listener added or removed here is also
 * added to or removed from the SDK.
 */
package com.ellelin.mobile.api.advertising.adapters;

import com.ellelin.mobile.api.advertising.AdListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingApi;
import com.ellelin.mobile.api.advertising.AdvertisingConfig;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

import java.util.ArrayList;
import java.util.List;

public class ExternalVideoAdapter extends AbstractVideoAdapter implements OfferListener {

    private final AdvertisingApi advertisingApi;
    private final AdvertisingConfig advertisingConfig;

    public ExternalVideoAdapter(AdvertisingApi advertisingApi, AdvertisingConfig advertisingConfig) {
        this.advertisingApi = advertisingApi;
        this.advertisingConfig = advertisingConfig;
    }

    @Override
    public String getAdSource() {
        return "external";
    }

    @Override
    public void initialize(InitializationListener listener) {
        // When the SDK is already up, the listener is called at once and the SDK is not
        // initialized a second time.
        if (advertisingApi.isSdkInitialized()) {
            listener.onInitialized();
        } else {
            advertisingApi.initialize(advertisingConfig, listener);
        }
    }

    @Override
    public boolean isAdAvailable() {
        return advertisingApi.isOffersAvailable();
    }

    @Override
    public void onOffersAvailable() {
        // Works on a copy so a listener may add or remove itself inside its callback without
        // breaking the loop; draining from index 0 calls listeners in registration order.
        List<AdListener> listeners = new ArrayList<>(this.listeners);

        while (!listeners.isEmpty()) {
            listeners.remove(0).onOfferAvailable(this);
        }
    }

    @Override
    public void onOffersError() {
        List<AdListener> listeners = new ArrayList<>(this.listeners);

        while (!listeners.isEmpty()) {
            listeners.remove(0).onOfferError(this);
        }
    }

    @Override
    public void onOffersNotAvailable() {
        List<AdListener> listeners = new ArrayList<>(this.listeners);

        while (!listeners.isEmpty()) {
            listeners.remove(0).onOfferUnavailable(this);
        }
    }

    @Override
    public void playAd(final AdListener listener) {
        // onVideoStarted is sent before the SDK is asked to play, so it fires even if playback
        // then ends at once in error.
        if (isAdAvailable()) {
            listener.onVideoStarted();

            advertisingApi.playAd(new VideoListener() {
                @Override
                public void onVideoAborted() {
                    listener.onVideoAborted(getAdSource());
                }

                @Override
                public void onVideoError() {
                    listener.onVideoError(getAdSource());
                }

                @Override
                public void onVideoFinished() {
                    listener.onVideoFinished(getAdSource());
                }
            });

        } else {
            // With no offer, only the caller's listener hears about it; registered listeners are
            // not notified.
            listener.onOfferUnavailable(this);
        }
    }

    @Override
    public void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
        super.removeAdRevenueListener(adRevenueListener);
        advertisingApi.removedRevenueListener(adRevenueListener);
    }

    @Override
    public void removeAllAdRevenueListener() {
        // The SDK is told first because the list is cleared afterwards; clearing first would leave
        // nothing to iterate.
        for (AdRevenueListener adRevenueListener : adRevenueListeners) {
            advertisingApi.removedRevenueListener(adRevenueListener);
        }

        super.removeAllAdRevenueListener();
    }

    @Override
    public void addAdRevenueListener(AdRevenueListener adRevenueListener) {
        super.addAdRevenueListener(adRevenueListener);
        advertisingApi.addAdRevenueListener(adRevenueListener);
    }

    @Override
    public void requestAd() {
        // When offers are already loaded no request is made, so no offer callback follows this
        // call.
        if (!isAdAvailable()) {
            advertisingApi.requestAd(this);
        }
    }

}
