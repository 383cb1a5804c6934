/*
 * Adapts the app's AdvertisingProtocol to Android. Offer, video, consent and revenue-listener
 * calls go straight to a FairBidProtocol, and playable ads go to a PlayableAdsController. The two
 * ad-settings queries read the Google Play services advertising id instead. Both helpers and the
 * executor are created once, in the constructor, from the same activity and live as long as this
 * object. The ad-settings queries check Play services availability first and then look the id up
 * on the AsyncExecutor, so their listener is called either on the caller's thread or later on an
 * executor thread.
 */
package com.ellelin.mobile.api.ad;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.ad.fairbid.FairBidProtocol;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingConfig;
import com.ellelin.mobile.api.advertising.AdvertisingProtocol;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.PlayableListener;
import com.ellelin.mobile.api.advertising.VideoListener;
import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;
import com.ellelin.mobile.utils.async.AsyncExecutor;
import com.ellelin.mobile.utils.async.AsyncTask;

import java.io.IOException;

public final class AdvertisingApi implements AdvertisingProtocol {
    private final FairBidProtocol fairBid;
    private final PlayableAdsController playable;
    private final AsyncExecutor executor;
    private final Context applicationContext;

    @Override
    public void setFANAdvertiserTrackingEnabled(boolean isTrackingEnabled) {
        // Intentionally a no-op on Android
    }

    /**
     * The Play services checks and advertising-id lookups use the application context. The FairBid
     * and playable helpers take the activity itself, which they use to run work on the UI thread
     * and to start screens.
     */
    public AdvertisingApi(BaseActivity activity) {
        fairBid = new FairBidProtocol(activity);
        playable = new PlayableAdsController(activity);
        executor = new AsyncExecutor();
        applicationContext = activity.getApplicationContext();
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other code from GoogleApiAvailability
     * counts as unavailable, including one that Play services could repair.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(applicationContext);
        return resultCode == ConnectionResult.SUCCESS;
    }

    @Override
    public void addAdRevenueListener(AdRevenueListener adRevenueListener) {
        fairBid.addAdRevenueListener(adRevenueListener);
    }

    @Override
    public void askForOffers(OfferListener offerListener) {
        fairBid.request(offerListener);
    }

    @Override
    public void clearCcpaIabUsString() {
        fairBid.clearCcpaIabUsString();
    }

    @Override
    public void init(AdvertisingConfig config, InitializationListener initializationListener) {
        // FairBidProtocol runs initialization on its own new thread, so this returns before the
        // InitializationListener is told.
        fairBid.init(config, initializationListener);
    }

    @Override
    public boolean isOffersAvailable() {
        // Uses the placement id that init stores, which is still null until the init thread
        // assigns it.
        return fairBid.hasAd();
    }

    @Override
    public void playVideoAd(VideoListener listener) {
        fairBid.show(listener);
    }

    @Override
    public void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
        fairBid.removeAdRevenueListener(adRevenueListener);
    }

    @Override
    public void requestIdfa(final AdSettingsListener adSettingsListener) {
        // When Play services are missing, the listener gets null synchronously on the caller's
        // thread and the executor is not used.
        if (isPlayServicesAvailable()) {
            // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not be called on the main
            // thread, so the lookup is handed to the executor.
            executor.submit(new AsyncTask<Void>() {
                @Override
                public Void call() {
                    AdvertisingIdClient.Info idInfo = null;
                    try {
                        idInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                        if (idInfo != null) {
                            adSettingsListener.onIdfaReceived(idInfo.getId());
                        } else {
                            adSettingsListener.onIdfaReceived(null);
                        }
                    } catch (GooglePlayServicesNotAvailableException e) {
                        adSettingsListener.onIdfaReceived(null);
                    } catch (GooglePlayServicesRepairableException e) {
                        adSettingsListener.onIdfaReceived(null);
                    } catch (IOException e) {
                        adSettingsListener.onIdfaReceived(null);
                    }
                    return null;
                }
            });
        } else {
            adSettingsListener.onIdfaReceived(null);
        }
    }

    @Override
    public void requestLimitAdTracking(final AdSettingsListener adSettingsListener) {
        // Same flow as requestIdfa, but it reports the limit-ad-tracking flag; null means unknown,
        // which is distinct from false.
        if (isPlayServicesAvailable()) {
            executor.submit(new AsyncTask<Void>() {
                @Override
                public Void call() {
                    AdvertisingIdClient.Info idInfo = null;
                    try {
                        idInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                        if (idInfo != null) {
                            adSettingsListener.onAdTrackingReceived(idInfo.isLimitAdTrackingEnabled());
                        } else {
                            adSettingsListener.onAdTrackingReceived(null);
                        }
                    } catch (GooglePlayServicesNotAvailableException e) {
                        adSettingsListener.onAdTrackingReceived(null);
                    } catch (GooglePlayServicesRepairableException e) {
                        adSettingsListener.onAdTrackingReceived(null);
                    } catch (IOException e) {
                        adSettingsListener.onAdTrackingReceived(null);
                    }
                    return null;
                }
            });
        } else {
            adSettingsListener.onAdTrackingReceived(null);
        }
    }

    @Override
    public void setCcpaIabUsString(String ccpaIabUsString) {
        fairBid.setCcpaIabUsString(ccpaIabUsString);
    }

    @Override
    public void setGdprConsent(boolean gdprConsent) {
        fairBid.setGdprConsent(gdprConsent);
    }

    @Override
    public void showTestSuite() {
        fairBid.showTestSuite();
    }

    /**
     * The controller holds one playable callback at a time, so starting another before the first
     * returns replaces it.
     */
    @Override
    public void startPlayable(String url, PlayableListener completion) {
        playable.startPlayable(url, completion);
    }
}
