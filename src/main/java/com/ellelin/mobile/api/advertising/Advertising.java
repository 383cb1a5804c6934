/*
 * Fronts one ad adapter and a playable-ads controller for the game. setAdapter must run before any
 * method that forwards to the adapter, because those methods dereference currentAdAdapter, which
 * stays null until then; isInitialized reports whether it has been set. Video and playable
 * playback each mute audio first and wrap the caller's listener. They drop results when the game
 * session is no longer valid, and they restore audio whenever a terminal callback arrives.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.DeviceApi;
import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.advertising.adapters.AbstractVideoAdapter;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsController;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsEntry;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsListRequest;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsListener;
import com.ellelin.mobile.api.video.VideoPlayerApi;
import com.ellelin.mobile.utils.time.Time;

import java.util.List;
import java.util.Locale;

public final class Advertising {
    private AdAdapter currentAdAdapter;
    private final NetworkApi network;
    private final VideoPlayerApi videoPlayerApi;
    private final AdvertisingApi advertisingApi;
    private final DeviceApi deviceApi;
    private final PlayableAdsController playableAdsController;
    private final AudioDuringAdsHandler audioHandler;
    private final GameSessionHandler gameSessionHandler;
    /**
     * Minimum play time in milliseconds after which an aborted or failed video still counts as
     * finished.
     */
    private final long adRequiredDurationMs;
    private final String promoVideoURL;

    public Advertising(NetworkApi network,
                       DeviceApi deviceApi,
                       VideoPlayerApi videoPlayerApi,
                       AdvertisingApi advertisingApi,
                       AudioDuringAdsHandler audioHandler,
                       GameSessionHandler gameSessionHandler,
                       long requiredAdDuration,
                       String promoVideoURL,
                       String videoURL) {
        this.network = network;
        this.videoPlayerApi = videoPlayerApi;
        this.advertisingApi = advertisingApi;
        this.deviceApi = deviceApi;
        // The playable controller is created and initialized here, apart from setAdapter, so
        // getPlayableAdsEntry and watchPlayable never touch currentAdAdapter.
        this.playableAdsController = new PlayableAdsController(network, advertisingApi, videoURL);
        playableAdsController.initialize();
        this.audioHandler = audioHandler;
        this.gameSessionHandler = gameSessionHandler;

        this.adRequiredDurationMs = requiredAdDuration;
        this.promoVideoURL = promoVideoURL;
    }

    /**
     * Forces music muted and stops all audio before an ad takes over the output.
     */
    private void disableAudio() {
        audioHandler.setMusicMuted(true);
        audioHandler.stopAll();
    }

    /**
     * Sets the mute flag back to the value passed in, then restarts audio. Callers pass the
     * isMusicMuted value they read before disableAudio changed it.
     */
    private void enabledAudio(final boolean wasSoundOn) {
        audioHandler.setMusicMuted(wasSoundOn);
        audioHandler.startAll();
    }

    public void addAdListener(AdListener listener) {
        currentAdAdapter.addAdListener(listener);
    }

    public void addAdRevenueListener(AdRevenueListener listener) {
        currentAdAdapter.addAdRevenueListener(listener);
    }

    /**
     * @return the name of video provider of current video adapter.
     */
    public String getAdSource() {
        return currentAdAdapter.getAdSource();
    }

    public PlayableAdsEntry getPlayableAdsEntry(List<String> filteredSubtypes,
                                                String type,
                                                PlayableAdsListRequest.RequestListener resultListener) {
        return playableAdsController.getPlayableAdsEntry(filteredSubtypes, type, resultListener);
    }

    /**
     * Allows to check is the ad that was requested is available to show.
     *
     * @return true if add is available. Or false if not.
     */
    public boolean isAdAvailable() {
        return currentAdAdapter.isAdAvailable();
    }

    public boolean isInitialized() {
        return currentAdAdapter != null;
    }

    public void playVideoAd(final AdListener resultListener) {
        // Captured before disableAudio, so the earlier mute state can be put back after any
        // terminal callback.
        final boolean wasSoundOn = audioHandler.isMusicMuted();
        disableAudio();
        currentAdAdapter.playAd(new AdListener.Default() {
            // Stays zero until onVideoStarted fires, and zero is treated as no playback time at
            // all.
            long timeStart;

            @Override
            public void onVideoAborted(String adSource) {
                // The result is forwarded only while the game session is valid, but audio is
                // restored in every case.
                if (gameSessionHandler.isGameSessionValid()) {
                    Time.update();
                    long elapsedTime = Time.now() - timeStart;
                    // If the video never started, elapsed time is forced to zero, so the abort is
                    // reported as an abort unless adRequiredDurationMs is zero or less. Example:
                    // required 15000 ms, started at 1000, aborted at 17000 gives 16000, so the
                    // caller gets onVideoFinished instead.
                    if (timeStart == 0) {
                        elapsedTime = 0;
                    }
                    if (elapsedTime >= adRequiredDurationMs) {
                        resultListener.onVideoFinished(adSource);
                    } else {
                        resultListener.onVideoAborted(adSource);
                    }
                }
                enabledAudio(wasSoundOn);
            }

            @Override
            public void onVideoError(String adSource) {
                // Uses the same threshold as an abort: an error after enough playback still counts
                // as a finished view.
                if (gameSessionHandler.isGameSessionValid()) {
                    Time.update();
                    long elapsedTime = Time.now() - timeStart;
                    if (timeStart == 0) {
                        elapsedTime = 0;
                    }
                    if (elapsedTime >= adRequiredDurationMs) {
                        resultListener.onVideoFinished(adSource);
                    } else {
                        resultListener.onVideoError(adSource);
                    }
                }
                enabledAudio(wasSoundOn);
            }

            @Override
            public void onVideoFinished(String adSource) {
                // A finished video is passed on without any duration check.
                if (gameSessionHandler.isGameSessionValid()) {
                    resultListener.onVideoFinished(adSource);
                }
                enabledAudio(wasSoundOn);
            }

            @Override
            public void onVideoStarted() {
                // Records the start time that the abort and error handlers measure against.
                timeStart = Time.now();
            }
        });
    }

    public void removeAdListener(AdListener listener) {
        currentAdAdapter.removeAdListener(listener);
    }

    public void removeAdRevenueListener(AdRevenueListener listener) {
        currentAdAdapter.removeAdRevenueListener(listener);
    }

    public void requestAd() {
        currentAdAdapter.requestAd();
    }

    public void setAdapter(AbstractVideoAdapter adapter, InitializationListener listener) {
        // Stored before initialize, so the adapter is already current if the listener is called
        // during that call.
        currentAdAdapter = adapter;
        adapter.initialize(listener);
    }

    public void setFANAdvertiserTrackingEnabled(boolean isLat) {
        advertisingApi.setFANAdvertiserTrackingEnabled(isLat);
    }

    public void showTestSuite() {
        advertisingApi.showTestSuite();
    }

    public void watchPlayable(final PlayableAdsEntry entry,
                              Locale lang,
                              final PlayableAdsListener resultListener) {
        // A null entry returns before audio is touched, so there is nothing to restore.
        if (entry == null) {
            return;
        }
        // The controller is muted when music is off and is given the locale before playback
        // starts.
        playableAdsController.setMute(!audioHandler.isMusicOn());
        playableAdsController.setLocale(lang);
        final boolean wasSoundOn = audioHandler.isMusicMuted();
        disableAudio();
        // Each of the three outcomes forwards to resultListener only when it is non-null and the
        // session is valid, and each then restores audio.
        playableAdsController.watchPlayable(entry, new PlayableAdsListener(entry) {
                    @Override
                    public void processOnError() {
                        if (gameSessionHandler.isGameSessionValid()) {
                            if (resultListener != null) {
                                resultListener.processOnError();
                            }
                        }
                        enabledAudio(wasSoundOn);
                    }

                    @Override
                    public void onWin(String data) {
                        if (gameSessionHandler.isGameSessionValid()) {
                            if (resultListener != null) {
                                resultListener.onWin(data);
                            }
                        }
                        enabledAudio(wasSoundOn);
                    }

                    @Override
                    public void onLose(String data) {
                        if (gameSessionHandler.isGameSessionValid()) {
                            if (resultListener != null) {
                                resultListener.onLose(data);
                            }
                        }
                        enabledAudio(wasSoundOn);
                    }
                }
        );
    }
}
