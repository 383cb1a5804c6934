/*
 * Implements AdvertisingProtocol by forwarding ad loading, showing, revenue listeners, consent and
 * segment calls to an IronSourceSdk, and playable starts to a PlayableAdsController, both built
 * from the activity given to the constructor. Only the advertising-id and limit-ad-tracking
 * requests do their own work, querying Google Play services' AdvertisingIdClient inside a task
 * submitted to AsyncExecutor.
 */
package com.ellelin.mobile.api.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.ironsource.IronSourceSdk;
import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;
import com.ellelin.mobile.utils.async.AsyncExecutor;
import com.ellelin.mobile.utils.async.AsyncTask;

import java.io.IOException;

public final class GoogleAdvertisingApi implements AdvertisingProtocol {

    private final IronSourceSdk ironSource;
    private final PlayableAdsController playable;
    /**
     * The application context, not the activity, is what the Play services availability check and
     * the advertising-id lookups receive.
     */
    private final Context applicationContext;

    public GoogleAdvertisingApi(BaseActivity activity) {
        ironSource = new IronSourceSdk(activity);
        playable = new PlayableAdsController(activity);
        applicationContext = activity.getApplicationContext();
    }

    /**
     * Any status other than ConnectionResult.SUCCESS, such as services missing, disabled or
     * needing an update, counts as unavailable.
     */
    private boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS;
    }

    @Override
    public void addAdRevenueListener(AdRevenueListener listener) {
        ironSource.addAdRevenueListener(listener);
    }

    @Override
    public void askForInterstitialOffer(OfferListener listener) {
        ironSource.requestInterstitialAd(listener);
    }

    @Override
    public void askForRewardedOffer(OfferListener listener) {
        ironSource.requestRewardedAd(listener);
    }

    @Override
    public AdvertisingInfo getPluginInfo() {
        // Wraps the version list reported by the IronSourceSdk into an AdvertisingInfo.
        return new AdvertisingInfo(ironSource.getSdkVersions());
    }

    @Override
    public void initAdvertising(AdvertisingConfig config, InitializationListener listener) {
        ironSource.init(config, listener);
    }

    @Override
    public boolean isInterstitialOffersAvailable() {
        return ironSource.hasInterstitialAd();
    }

    @Override
    public boolean isRewardedOffersAvailable() {
        return ironSource.hasRewardedAd();
    }

    @Override
    public void playInterstitialVideoAd(VideoListener listener) {
        ironSource.showInterstitialAd(listener);
    }

    @Override
    public void playRewardedVideoAd(VideoListener listener) {
        ironSource.showRewardedAd(listener);
    }

    @Override
    public void removeAdRevenueListener(AdRevenueListener listener) {
        ironSource.removeAdRevenueListener(listener);
    }

    @Override
    public void requestIdfa(final AdSettingsListener adSettingsListener) {
        // Reports the advertising id, or null when it cannot be read. The listener runs on the
        // caller's thread when Play services are unavailable, but later from the submitted task
        // otherwise, so it must cope with both.
        if (isPlayServicesAvailable()) {
            AsyncExecutor.INSTANCE.submit(new AsyncTask<Void>() {
                @Override
                public Void call() {
                    try {
                        // getAdvertisingIdInfo blocks while it contacts Play services, which is
                        // why it runs inside the task and not directly.
                        AdvertisingIdClient.Info googleIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                        if (googleIdInfo != null) {
                            adSettingsListener.onIdfaReceived(googleIdInfo.getId());
                        } else {
                            adSettingsListener.onIdfaReceived(null);
                        }
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException ex) {
                        adSettingsListener.onIdfaReceived(null);
                    }
                    // AsyncTask<Void> requires a return value, and null is the only Void value.
                    return null;
                }
            });
        } else {
            adSettingsListener.onIdfaReceived(null);
        }
    }

    @Override
    public void requestLimitAdTracking(final AdSettingsListener adSettingsListener) {
        // Same flow as requestIdfa, but delivers the limit-ad-tracking flag; null means the flag
        // could not be read and is distinct from false.
        if (isPlayServicesAvailable()) {
            AsyncExecutor.INSTANCE.submit(new AsyncTask<Void>() {
                @Override
                public Void call() {
                    try {
                        AdvertisingIdClient.Info googleIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                        if (googleIdInfo != null) {
                            adSettingsListener.onAdTrackingReceived(googleIdInfo.isLimitAdTrackingEnabled());
                        } else {
                            adSettingsListener.onAdTrackingReceived(null);
                        }
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException ex) {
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
    public void sendManualConsentToNetwork(ManualConsentNetworkType network, boolean hasConsent) {
        ironSource.sendManualConsentToNetwork(network, hasConsent);
    }

    @Override
    public void setCcpaCompliance(boolean isCompliant) {
        ironSource.setCcpaCompliance(isCompliant);
    }

    @Override
    public void setFANAdvertiserTrackingEnabled(boolean consent) {
    }

    @Override
    public void setGdprConsent(boolean consent) {
        ironSource.setGdprConsent(consent);
    }

    @Override
    public void setSegment(String segmentName) {
        ironSource.setSegment(segmentName);
    }

    @Override
    public void setTcfConsentString(String consentString) {
    }

    @Override
    public void startPlayable(String placement, PlayableListener listener) {
        playable.startPlayable(placement, listener);
    }

    @Override
    public void validationHelper() {
        ironSource.validationHelper();
    }
}
