/*
 * Adapter that never has an ad: initialization succeeds at once, each request reports
 * offer-unavailable to every registered listener, and each play attempt reports a video error
 * under the "dummy" source.
 */
package com.ellelin.mobile.api.advertising.adapters;

import com.ellelin.mobile.api.advertising.AdListener;
import com.ellelin.mobile.api.advertising.InitializationListener;

import java.util.ArrayList;
import java.util.List;

public class NoneVideoAdapter extends AbstractVideoAdapter {

    @Override
    public String getAdSource() {
        return "dummy";
    }

    @Override
    public void initialize(InitializationListener listener) {
        listener.onInitialized();
    }

    @Override
    public void playAd(AdListener listener) {
        listener.onVideoError(getAdSource());
    }

    @Override
    public void requestAd() {
        // Works on a copy so a listener can remove itself inside onOfferUnavailable; calls follow
        // registration order.
        List<AdListener> listeners = new ArrayList<>(this.listeners);

        while (!listeners.isEmpty()) {
            listeners.remove(0).onOfferUnavailable(this);
        }
    }
}
