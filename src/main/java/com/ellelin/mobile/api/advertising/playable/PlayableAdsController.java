/*
 * Picks and launches playable ads from a list downloaded from a configured URL. initialize starts
 * a fetch; getPlayableAdsEntry returns null and starts another fetch while no non-empty list is
 * held, and otherwise returns the entry with the requested name or, failing that, a pick that
 * prefers entries whose names are absent from the caller's shown list. The list is set only by
 * successful fetches and is never cleared, and locale, mute and playback go straight to the
 * advertising API.
 */
package com.ellelin.mobile.api.advertising.playable;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.advertising.AdvertisingApi;
import com.ellelin.mobile.app.Log;
import com.ellelin.mobile.sucre.Predicate;
import com.ellelin.mobile.sucre.Strings;
import com.ellelin.mobile.sucre.itertools.Lists;
import com.ellelin.mobile.utils.time.Time;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class PlayableAdsController {

    private final Log log = Log.forClass(PlayableAdsController.class);
    private final NetworkApi networkApi;
    private final AdvertisingApi advertisingApi;
    private final String playableListUrl;

    private PlayableAdsList list;

    public PlayableAdsController(NetworkApi networkApi, AdvertisingApi advertisingApi, String playableListUrl) {
        this.networkApi = networkApi;
        this.advertisingApi = advertisingApi;
        this.playableListUrl = playableListUrl;
    }

    /**
     * No list gives null, an empty shown list always gives the first entry, otherwise a random
     * unshown entry: with entries a, b, c and shown [a], the pick is b or c.
     */
    private PlayableAdsEntry getRandomPlayable(final List<String> shownPlayable) {
        if (list == null || Lists.isEmpty(list.entries)) {
            return null;
        }

        if (Lists.isEmpty(shownPlayable)) {
            return list.entries.get(0);
        } else {

            List<PlayableAdsEntry> unshownPlayables = Lists.filter(list.entries, new Predicate<PlayableAdsEntry>() {
                @Override
                public boolean matching(PlayableAdsEntry value) {
                    return !shownPlayable.contains(value.name);
                }
            });

            if (Lists.isEmpty(unshownPlayables)) {
                // Once every entry has been shown, any entry may be picked again; a fresh Random
                // seeded with Time.now() means two calls that read the same time pick the same
                // index.
                return list.entries.get(new Random(Time.now()).nextInt(list.entries.size()));
            } else {
                return unshownPlayables.get(new Random(Time.now()).nextInt(unshownPlayables.size()));
            }
        }
    }

    /**
     * Wraps the caller's listener, which may be null, so the list is stored before that listener
     * hears of success.
     */
    private void requestList(String playableListUrl, final PlayableAdsListRequest.RequestListener listener) {
        final PlayableAdsListRequest.RequestListener wrappedListener = new PlayableAdsListRequest.RequestListener() {
            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onSuccess(PlayableAdsList list) {
                log.info("Playable list successfully received");
                // A successful fetch replaces any held list, even with an empty one, which makes
                // the next lookup fetch again.
                setList(list);

                if (listener != null) {
                    listener.onSuccess(list);
                }
            }
        };

        PlayableAdsListRequest request = new PlayableAdsListRequest(playableListUrl, wrappedListener);
        networkApi.sendHttpRequest(request, request.getHttpResponseHandler());
    }

    private void setList(PlayableAdsList list) {
        this.list = list;
    }

    /**
     * The third argument gets both success and failure of the fetch; a null return means a fetch
     * was started, so the caller must ask again once it completes.
     */
    public PlayableAdsEntry getPlayableAdsEntry(final List<String> shownPlayable, final String playableName, PlayableAdsListRequest.RequestListener onFailed) {
        if (list == null || Lists.isEmpty(list.entries)) {
            requestList(playableListUrl, onFailed);
            return null;

        } else {

            // A null or empty name falls back to the random pick.
            if (Strings.isEmpty(playableName)) {
                return getRandomPlayable(shownPlayable);
            }

            PlayableAdsEntry entry = Lists.findOne(list.entries, new Predicate<PlayableAdsEntry>() {
                @Override
                public boolean matching(PlayableAdsEntry value) {
                    return playableName.equals(value.name);
                }
            });

            // A name not in the list also falls back to the random pick instead of returning null.
            if (entry == null) {
                return getRandomPlayable(shownPlayable);
            }

            return entry;
        }
    }

    public void initialize() {
        requestList(playableListUrl, new PlayableAdsListRequest.RequestListener() {
            @Override
            public void onFailed() {
                // Failure is only logged; on success the wrapper has already stored the list, so
                // nothing more is done here.
                log.warn("Error on loading playable list");
            }

            @Override
            public void onSuccess(PlayableAdsList list) {
            }
        });
    }

    public void setLocale(Locale locale) {
        advertisingApi.setLocale(locale);
    }

    public void setMute(boolean mute) {
        advertisingApi.setMute(mute);
    }

    public void watchPlayable(PlayableAdsEntry entry, PlayableAdsListener listener) {
        // entry must not be null, though getPlayableAdsEntry can return null.
        advertisingApi.startPlayable(entry.url, listener);
    }
}
