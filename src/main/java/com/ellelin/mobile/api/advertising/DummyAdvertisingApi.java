/*
 * AdvertisingApi backed by a no-op protocol. Every request completes at once on the calling
 * thread, with no offers, a finished video, a winning playable and null tracking values.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;

public final class DummyAdvertisingApi extends AdvertisingApi {

    public DummyAdvertisingApi() {
        super(new DummyAdvertisingProtocol());
    }

    private static final class DummyAdvertisingProtocol implements AdvertisingProtocol {
        @Override
        public void addAdRevenueListener(AdRevenueListener listener) {
        }

        @Override
        public void askForOffers(OfferListener listener) {
            // Reports no offers, which matches isOffersAvailable returning false.
            listener.onOffersNotAvailable();
        }

        @Override
        public void clearCcpaIabUsString() {
        }

        @Override
        public void init(AdvertisingConfig config, InitializationListener listener) {
            // Completes synchronously. AdvertisingApi adds the waiter before calling init, so that
            // waiter is still notified and the SDK counts as initialized.
            listener.onInitialized();
        }

        @Override
        public boolean isOffersAvailable() {
            return false;
        }

        @Override
        public void playVideoAd(VideoListener listener) {
            // Finishes immediately, so playAd callers get onVideoFinished without a real ad being
            // shown.
            listener.onVideoFinished();
        }

        @Override
        public void removeAdRevenueListener(AdRevenueListener listener) {
        }

        @Override
        public void requestIdfa(AdSettingsListener listener) {
            listener.onIdfaReceived(null);
        }

        @Override
        public void requestLimitAdTracking(AdSettingsListener listener) {
            listener.onAdTrackingReceived(null);
        }

        @Override
        public void setCcpaIabUsString(String ccpaIabUsString) {
        }

        @Override
        public void setFANAdvertiserTrackingEnabled(boolean isLat) {
        }

        @Override
        public void setGdprConsent(boolean consent) {
        }

        @Override
        public void showTestSuite() {
        }

        @Override
        public void startPlayable(String url, PlayableListener listener) {
            // A playable always ends as a win, with null data.
            listener.onWin(null);
        }
    }
}
