/*
 * Contract for an advertising backend: it is started with an AdvertisingConfig and an
 * InitializationListener, reports whether rewarded or interstitial offers are available, plays
 * them through a VideoListener, and accepts consent, segment and tracking settings. Revenue
 * reaches listeners that are added and removed through the paired methods.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;

public interface AdvertisingProtocol {

  void addAdRevenueListener(AdRevenueListener listener);

  void askForInterstitialOffer(OfferListener offerListener);

  void askForRewardedOffer(OfferListener offerListener);

  AdvertisingInfo getPluginInfo();

  void initAdvertising(AdvertisingConfig adConfig, InitializationListener initializationListener);

  boolean isInterstitialOffersAvailable();

  boolean isRewardedOffersAvailable();

  void playInterstitialVideoAd(VideoListener videoListener);

  void playRewardedVideoAd(VideoListener videoListener);

  void removeAdRevenueListener(AdRevenueListener listener);

  void requestIdfa(AdSettingsListener adSettingsListener);

  void requestLimitAdTracking(AdSettingsListener adSettingsListener);

  void sendManualConsentToNetwork(ManualConsentNetworkType network, boolean consent);

  void setCcpaCompliance(boolean consent);

  void setFANAdvertiserTrackingEnabled(boolean consent);

  void setGdprConsent(boolean consent);

  void setSegment(String segment);

  void setTcfConsentString(String s);

  void startPlayable(String host, PlayableListener playableListener);

  void validationHelper();
}
