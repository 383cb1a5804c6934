/*
 * Serves promotional videos listed in a JSON index at a configured URL and plays them through the
 * device video player. requestAd downloads the index only while no videos are held, keeps the
 * items for this device's platform (all items on Desktop), replaces the stored list and tells
 * every ad listener whether anything is available. playAd plays a random stored video in the
 * device language and remembers the caller as the current listener; onVideoResult reports the
 * outcome to it, clears it and calls requestAd again. An ad counts as available whenever the list
 * is non-empty.
 */
package com.ellelin.mobile.api.advertising.adapters;

import com.ellelin.mobile.api.DeviceApi;
import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.advertising.AdListener;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.promo.PromoVideo;
import com.ellelin.mobile.api.advertising.promo.PromoVideoItem;
import com.ellelin.mobile.api.advertising.promo.PromoVideoSource;
import com.ellelin.mobile.api.advertising.promo.PromoVideosIndex;
import com.ellelin.mobile.api.video.Source;
import com.ellelin.mobile.api.video.VideoPlayerApi;
import com.ellelin.mobile.api.video.VideoPlayerListener;
import com.ellelin.mobile.api.video.VideoResult;
import com.ellelin.mobile.app.PlatformType;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.errors.NetworkError;
import com.ellelin.mobile.utils.time.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InternalVideoAdapter extends AbstractVideoAdapter implements VideoPlayerListener {

    /**
     * Written only by the response handler, which clears it and refills it with each response's
     * videos.
     */
    private final List<PromoVideo> videos = new ArrayList<>();

    private final VideoPlayerApi videoPlayerApi;
    private final NetworkApi network;
    private final String promoVideoUrlString;
    private final DeviceApi deviceApi;

    /**
     * Listener of the playback in progress; a second playAd before a result replaces it, so only
     * the latest caller hears the result.
     */
    private AdListener listener;

    public InternalVideoAdapter(VideoPlayerApi videoPlayerApi, NetworkApi network, DeviceApi deviceApi, String promoVideoUrlString) {
        this.network = network;
        this.videoPlayerApi = videoPlayerApi;
        this.promoVideoUrlString = promoVideoUrlString;
        this.deviceApi = deviceApi;
    }

    /**
     * Iterates a copy so listeners can unregister during the callback; they run in registration
     * order.
     */
    private void onOffersAvailable() {
        List<AdListener> listeners = new ArrayList<>(this.listeners);

        while (!listeners.isEmpty()) {
            listeners.remove(0).onOfferAvailable(this);
        }
    }

    private void onOffersUnavailable() {
        List<AdListener> listeners = new ArrayList<>(this.listeners);

        while (!listeners.isEmpty()) {
            listeners.remove(0).onOfferUnavailable(this);
        }
    }

    @Override
    public String getAdSource() {
        return "internal";
    }

    @Override
    public void initialize(InitializationListener listener) {
        listener.onInitialized();
    }

    @Override
    public boolean isAdAvailable() {
        return !videos.isEmpty();
    }

    @Override
    public void onVideoResult(VideoResult result, @SuppressWarnings("unused") String id) {
        // A result with no pending playAd, or one arriving after the first was handled, is
        // dropped.
        if (listener == null) {
            return;
        }

        String adSource = getAdSource();
        switch (result) {
            // ok maps to finished, abort to aborted, and every other result value to error.
            case ok:
                listener.onVideoFinished(adSource);
                break;
            case abort:
                listener.onVideoAborted(adSource);
                break;
            default:
                listener.onVideoError(adSource);
                break;
        }

        // Cleared before requestAd so a repeated result is ignored; requestAd fetches nothing
        // while videos are still stored.
        listener = null;
        requestAd();
    }

    @Override
    public void playAd(AdListener listener) {
        if (isAdAvailable()) {
            this.listener = listener;

            // Math.random is in [0,1), so the truncated product is a valid index: with 3 videos
            // and 0.7, 3 × 0.7 = 2.1 gives index 2.
            PromoVideo video = videos.get((int) (videos.size() * Math.random()));
            // Picks the localization by the default locale's language code, such as "en".
            PromoVideoSource source = video.getVideoForLocale(Locale.getDefault().getLanguage());
            this.listener.onVideoStarted();
            videoPlayerApi.play(source.videoUri, Source.resolve(source.sourceType), this);
        } else {
            listener.onOfferUnavailable(this);
        }
    }

    @Override
    public void requestAd() {
        if (!isAdAvailable()) {
            HttpRequest request = new HttpRequest("GET");
            // The URL gets a query of the current Time.now() value, e.g. url?timestamp=N.
            request.setUrl(String.format("%s?timestamp=%d", promoVideoUrlString, Time.now()));

            network.sendHttpRequest(request, new HttpResponseHandler() {
                @Override
                public void handle(HttpResponse response) {
                    List<PromoVideo> newVideos = new ArrayList<>();
                    // Any failure while parsing or filtering is printed and keeps only the items
                    // added so far; the list is still replaced below.
                    try {
                        PromoVideosIndex videosIndex = PromoVideosIndex.deserialize(new String(response.getResult()));

                        PlatformType platformType = deviceApi.getPlatformType();
                        boolean debugMode = platformType == PlatformType.Desktop;
                        for (int i = 0; i < videosIndex.videoItems.size(); i++) {
                            PromoVideoItem item = videosIndex.videoItems.get(i);
                            // The non-short-circuit | evaluates contains on every item, and on
                            // Desktop every item is kept whatever its platforms.
                            if (item.platforms.contains(platformType.type) | debugMode) {
                                newVideos.add(new PromoVideo(item.localizations));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Old videos are dropped even when the new index yields none, which makes
                    // isAdAvailable false.
                    videos.clear();
                    videos.addAll(newVideos);

                    if (newVideos.isEmpty()) {
                        onOffersUnavailable();
                    } else {
                        onOffersAvailable();
                    }
                }

                @Override
                public void onFailed(NetworkError reason) {
                    // A network failure leaves the stored list as it was and reports unavailable
                    // to all listeners.
                    onOffersUnavailable();
                }
            });
        }
    }
}
