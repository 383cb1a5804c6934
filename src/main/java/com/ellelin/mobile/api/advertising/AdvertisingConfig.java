/*
 * Mutable settings for starting advertising: app, user and segment identifiers, placement names
 * for rewarded and interstitial ads, and four feature flags. Callers either use the setters
 * directly or chain the nested Builder, which fills one instance and returns it from build.
 */
package com.ellelin.mobile.api.advertising;

public class AdvertisingConfig {

  /**
   * These three start empty, and their setters turn null into an empty string, so getAppId,
   * getUserId and getSegment never return null.
   */
  private String appId = "";
  private String userId = "";
  private String segment = "";

  /**
   * Placement names start empty, but their setters store the argument as given, null included.
   */
  private String rewardedPlacementName = "";
  private String interstitialPlacementName = "";

  /**
   * All four flags stay false until a setter or the Builder changes them.
   */
  private boolean logging = false;
  private boolean adAutoRequesting = false;
  private boolean childDirected = false;
  private boolean testSuiteEnabled = false;

  public boolean getAdAutoRequesting() {
    return adAutoRequesting;
  }

  public String getAppId() {
    return appId;
  }

  public boolean getChildDirected() {
    return childDirected;
  }

  public String getInterstitialPlacementName() {
    return interstitialPlacementName;
  }

  public boolean getLogging() {
    return logging;
  }

  public String getRewardedPlacementName() {
    return rewardedPlacementName;
  }

  public String getSegment() {
    return segment;
  }

  public boolean getTestSuiteEnabled() {
    return testSuiteEnabled;
  }

  public String getUserId() {
    return userId;
  }

  /**
   * Reads the same field as getChildDirected, so both accessors always agree.
   */
  public boolean isChildDirected() {
    return childDirected;
  }

  public void setAdAutoRequesting(boolean adAutoRequesting) {
    this.adAutoRequesting = adAutoRequesting;
  }

  public void setAppId(String appId) {
    this.appId = (appId == null) ? "" : appId;
  }

  public void setChildDirected(boolean childDirected) {
    this.childDirected = childDirected;
  }

  public void setInterstitialPlacementName(String interstitialPlacementName) {
    this.interstitialPlacementName = interstitialPlacementName;
  }

  public void setLogging(boolean logging) {
    this.logging = logging;
  }

  public void setRewardedPlacementName(String rewardedPlacementName) {
    this.rewardedPlacementName = rewardedPlacementName;
  }

  public void setSegment(String segment) {
    this.segment = (segment == null) ? "" : segment;
  }

  public void setTestSuiteEnabled(boolean testSuiteEnabled) {
    this.testSuiteEnabled = testSuiteEnabled;
  }

  public void setUserId(String userId) {
    this.userId = (userId == null) ? "" : userId;
  }

  /**
   * Each Builder owns one config created in its constructor; every setter writes into it and
   * returns the builder so calls can be chained.
   */
  public static class Builder {

    private AdvertisingConfig newAdvertisingConfig;

    /**
     * The app id is the only value the constructor takes, and a null id passes through setAppId,
     * so new Builder(null).build().getAppId() gives an empty string.
     */
    public Builder(String appId) {
      newAdvertisingConfig = new AdvertisingConfig();
      newAdvertisingConfig.setAppId(appId);
    }

    /**
     * Hands back the same instance rather than a copy, so builder setters called after build still
     * change the returned config.
     */
    public AdvertisingConfig build() {
      return newAdvertisingConfig;
    }

    public Builder setAdAutoRequesting(boolean adAutoRequesting) {
      newAdvertisingConfig.setAdAutoRequesting(adAutoRequesting);
      return this;
    }

    public Builder setChildDirected(boolean childDirected) {
      newAdvertisingConfig.setChildDirected(childDirected);
      return this;
    }

    public Builder setInterstitialPlacementName(String interstitialPlacementName) {
      newAdvertisingConfig.setInterstitialPlacementName(interstitialPlacementName);
      return this;
    }

    public Builder setLogging(boolean logging) {
      newAdvertisingConfig.setLogging(logging);
      return this;
    }

    public Builder setRewardedPlacementName(String rewardedPlacementName) {
      newAdvertisingConfig.setRewardedPlacementName(rewardedPlacementName);
      return this;
    }

    public Builder setSegment(String segment) {
      newAdvertisingConfig.setSegment(segment);
      return this;
    }

    public Builder setTestSuiteEnabled(boolean testSuiteEnabled) {
      newAdvertisingConfig.setTestSuiteEnabled(testSuiteEnabled);
      return this;
    }

    public Builder setUserId(String userId) {
      newAdvertisingConfig.setUserId(userId);
      return this;
    }
  }
}
