/*
 * Wraps an AdvertisingProtocol and merges overlapping requests. SDK initialization, ad play and
 * offer requests each keep a list of pending listeners, and only the caller that finds its list
 * empty triggers the underlying call. The wrapper listener then passes the single result to every
 * waiting caller and clears the list. Play and offer requests that arrive before the SDK is
 * initialized first run initialization with the stored config and then issue the call. Settings
 * and consent calls pass straight through to the implementation.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.Api;
import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdvertisingApi implements Api {
    private final AdvertisingProtocol implementation;

    /**
     * Set by initialize and reused when playAd or requestAd triggers initialization later. It
     * stays null if initialize was never called.
     */
    private AdvertisingConfig advertisingConfig;
    private boolean isSdkInitialized = false;
    /**
     * A non-empty list means that operation is in flight. Each list is cleared as its result is
     * delivered.
     */
    private final List<VideoListener> playAdList = new ArrayList<>();
    private final List<OfferListener> requestAdList = new ArrayList<>();
    private final List<InitializationListener> initializationList = new ArrayList<>();

    protected String userID = "unknown";
    protected Locale locale = Locale.getDefault();
    protected boolean mute = false;

    public AdvertisingApi(AdvertisingProtocol implementation) {
        this.implementation = implementation;
    }

    /**
     * Builds the query suffix for playable URLs. Example: mute true, an English locale and the
     * default userID give ?mute=on&locale=en&userid=unknown.
     */
    private String configureParams() {
        return String.format("?mute=%s&locale=%s&userid=%s", mute ? "on" : "off", locale.getLanguage(), userID);
    }

    private void initializeSdk(final InitializationListener listener) {
        // When the SDK is already initialized, the given listener is notified at once, and then
        // every listener still in initializationList is called as well.
        if (isSdkInitialized()) {
            initializationList.remove(listener);
            listener.onInitialized();
            for (InitializationListener obj : initializationList) {
                obj.onInitialized();
            }
            return;
        }

        // init is called only for the first waiter; later callers join the list until the result
        // arrives.
        boolean isFirst = initializationList.isEmpty();
        initializationList.add(listener);

        // The listener is added before init, so an implementation that completes synchronously
        // still finds it in the list.
        if (isFirst) {
            init(advertisingConfig,
                    new InitializationListener() {
                        @Override
                        public void onInitialized() {
                            // The flag is set before listeners run, so a listener that calls
                            // playAd or requestAd goes straight to the implementation.
                            isSdkInitialized = true;
                            // Copied and cleared before delivery, so a listener that calls
                            // initialize again starts a fresh round instead of joining this one.
                            List<InitializationListener> listeners = new ArrayList<>(initializationList);
                            initializationList.clear();
                            for (InitializationListener initializationListener : listeners) {
                                initializationListener.onInitialized();
                            }
                        }
                    });
        }
    }

    public final void addAdRevenueListener(AdRevenueListener listener) {
        implementation.addAdRevenueListener(listener);
    }

    protected final void askForOffers(final OfferListener listener) {
        implementation.askForOffers(listener);
    }

    public final void clearCcpaIabUsString() {
        implementation.clearCcpaIabUsString();
    }

    @Override
    public <T extends Api> boolean haveSupport(Class<T> clazz) {
        // Matches the exact class only: a subclass such as DummyAdvertisingApi passed as clazz
        // yields false.
        return AdvertisingApi.class == clazz;
    }

    protected final void init(AdvertisingConfig config, InitializationListener listener) {
        implementation.init(config, listener);
    }

    public final void initialize(AdvertisingConfig advertisingConfig, final InitializationListener listener) {
        this.advertisingConfig = advertisingConfig;
        initializeSdk(listener);
    }

    public final boolean isOffersAvailable() {
        return implementation.isOffersAvailable();
    }

    public final boolean isSdkInitialized() {
        return this.isSdkInitialized;
    }

    public final void playAd(final VideoListener listener) {
        // Only the first of overlapping playAd calls starts playback; the rest wait for that one
        // result. Example: two calls before the video ends cause one playVideoAd, and both
        // listeners get onVideoFinished.
        boolean isFirst = playAdList.isEmpty();
        playAdList.add(listener);

        if (isFirst) {
            VideoListener videoListener = new VideoListener() {
                @Override
                public void onVideoAborted() {
                    // The list is copied and cleared before delivery, so a listener that calls
                    // playAd again starts a new request.
                    List<VideoListener> listeners = new ArrayList<>(playAdList);
                    playAdList.clear();
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onVideoAborted();
                    }
                }

                @Override
                public void onVideoError() {
                    List<VideoListener> listeners = new ArrayList<>(playAdList);
                    playAdList.clear();
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onVideoError();
                    }
                }

                @Override
                public void onVideoFinished() {
                    List<VideoListener> listeners = new ArrayList<>(playAdList);
                    playAdList.clear();
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onVideoFinished();
                    }
                }
            };

            // Before initialization, playback waits until the SDK reports ready.
            if (isSdkInitialized()) {
                playVideoAd(videoListener);
            } else {
                initializeSdk(new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        AdvertisingApi.this.playVideoAd(videoListener);
                    }
                });
            }
        }
    }

    protected final void playVideoAd(final VideoListener listener) {
        this.implementation.playVideoAd(listener);
    }

    public final void removedRevenueListener(AdRevenueListener listener) {
        implementation.removeAdRevenueListener(listener);
    }

    public final void requestAd(final OfferListener listener) {
        boolean isFirst = requestAdList.isEmpty();
        requestAdList.add(listener);

        if (isFirst) {
            OfferListener offerListener = new OfferListener() {
                @Override
                public void onOffersAvailable() {
                    // Unlike playAd, this loop reads the live list and clears it afterwards. The
                    // size is checked on each pass, so a listener added during delivery is also
                    // called in this round before the clear.
                    for (int i = 0; i < requestAdList.size(); i++) {
                        requestAdList.get(i).onOffersAvailable();
                    }
                    requestAdList.clear();
                }

                @Override
                public void onOffersError() {
                    for (int i = 0; i < requestAdList.size(); i++) {
                        requestAdList.get(i).onOffersError();
                    }
                    requestAdList.clear();
                }

                @Override
                public void onOffersNotAvailable() {
                    for (int i = 0; i < requestAdList.size(); i++) {
                        requestAdList.get(i).onOffersNotAvailable();
                    }
                    requestAdList.clear();
                }
            };

            if (isSdkInitialized()) {
                askForOffers(offerListener);
            } else {
                initializeSdk(new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        AdvertisingApi.this.askForOffers(offerListener);
                    }
                });
            }
        }
    }

    public void requestIdfa(final AdSettingsListener listener) {
        implementation.requestIdfa(listener);
    }

    public void requestLimitAdTracking(final AdSettingsListener listener) {
        implementation.requestLimitAdTracking(listener);
    }

    public final void setCcpaIabUsString(String ccpaIabUsString) {
        implementation.setCcpaIabUsString(ccpaIabUsString);
    }

    public void setFANAdvertiserTrackingEnabled(boolean isLat) {
        implementation.setFANAdvertiserTrackingEnabled(isLat);
    }

    public final void setGdprConsent(boolean consent) {
        implementation.setGdprConsent(consent);
    }

    /**
     * Locale, mute and userID are read only by configureParams, when startPlayable builds its URL.
     */
    public void setLocale(Locale l) {
        locale = l;
    }

    public void setMute(boolean isMuted) {
        mute = isMuted;
    }

    public void setUserID(String id) {
        userID = id;
    }

    public void showTestSuite() {
        implementation.showTestSuite();
    }

    public void startPlayable(final String baseUrl, final PlayableListener listener) {
        // Current mute, locale and userID values are read at call time, so the setters must run
        // before this call to affect the URL.
        String url = baseUrl + configureParams();
        implementation.startPlayable(url, listener);
    }
}
