package com.ellelin.mobile.api.advertising;

import java.util.List;

/**
 * Contract for one video ad provider. Listeners added here receive offer and video callbacks;
 * requestAd loads an offer, isAdAvailable reports it, and playAd shows it.
 */
public interface AdAdapter {

    void addAdListener(AdListener listener);

    void addAdListeners(List<AdListener> listener);

    void addAdRevenueListener(AdRevenueListener listener);

    void addAdRevenueListeners(List<AdRevenueListener> listeners);

    List<AdListener> getAdListeners();

    List<AdRevenueListener> getAdRevenueListeners();

    /**
     * @return the name of video provider of current video adapter.
     */
    String getAdSource();

    void initialize(InitializationListener listener);

    /**
     * Allows to check is the ad that was requested is available to show.
     *
     * @return true if add is available. Or false if not.
     */
    boolean isAdAvailable();

    /**
     * The listener passed here receives this playback's video callbacks.
     */
    void playAd(AdListener listener);

    void removeAdListener(AdListener listener);

    void removeAdRevenueListener(AdRevenueListener listener);

    void removeAllAdListeners();

    void removeAllAdRevenueListener();

    void requestAd();
}
