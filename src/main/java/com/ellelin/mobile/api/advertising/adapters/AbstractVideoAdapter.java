/*
 * Base for video ad adapters: it keeps one list of ad listeners and one of revenue listeners and
 * implements adding, removing and reading them, while the ad source, initialization, requesting
 * and playing are left to subclasses. Subclasses read the ad listener list directly to fan out
 * offer events, and a subclass may override the revenue methods to mirror each change elsewhere.
 * Both lists are plain ArrayLists, so a listener added twice stays in twice, and a single remove
 * drops only its first copy.
 */
package com.ellelin.mobile.api.advertising.adapters;

import com.ellelin.mobile.api.advertising.AdAdapter;
import com.ellelin.mobile.api.advertising.AdListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.InitializationListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractVideoAdapter implements AdAdapter {

    /**
     * Protected so subclasses can copy it when notifying; holds duplicates and nulls as given.
     */
    protected List<AdListener> listeners = new ArrayList<>();
    protected List<AdRevenueListener> adRevenueListeners = new ArrayList<>();

    @Override
    public abstract String getAdSource();

    @Override
    public abstract void initialize(InitializationListener listener);

    @Override
    public abstract void playAd(AdListener listener);

    @Override
    public abstract void requestAd();

    /**
     * Default for subclasses that never hold an ad; those that can load ads override it.
     */
    @SuppressWarnings({"SameReturnValue"})
    @Override
    public boolean isAdAvailable() {
        return false;
    }

    @Override
    public void addAdListener(AdListener adListener) {
        listeners.add(adListener);
    }

    @Override
    public void addAdListeners(List<AdListener> listeners) {
        // Goes through addAdListener for each entry, so an override of the single add also applies
        // to the bulk add.
        for (AdListener listener : listeners) {
            addAdListener(listener);
        }
    }

    @Override
    public void removeAdListener(AdListener adListener) {
        listeners.remove(adListener);
    }

    @Override
    public void removeAllAdListeners() {
        listeners.clear();
    }

    @Override
    public void addAdRevenueListener(AdRevenueListener adRevenueListener) {
        adRevenueListeners.add(adRevenueListener);
    }

    @Override
    public void addAdRevenueListeners(List<AdRevenueListener> listeners) {
        // Routed through addAdRevenueListener so that an override, such as one that also registers
        // with an SDK, runs for every entry.
        for (AdRevenueListener listener : listeners) {
            addAdRevenueListener(listener);
        }
    }

    @Override
    public void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
        adRevenueListeners.remove(adRevenueListener);
    }

    @Override
    public void removeAllAdRevenueListener() {
        adRevenueListeners.clear();
    }

    @Override
    public List<AdListener> getAdListeners() {
        // Returns the live list, not a copy, so changes made by the caller change this adapter's
        // listeners.
        return listeners;
    }

    @Override
    public List<AdRevenueListener> getAdRevenueListeners() {
        return adRevenueListeners;
    }

}
