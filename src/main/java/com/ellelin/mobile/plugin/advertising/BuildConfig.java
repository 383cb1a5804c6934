package com.ellelin.mobile.plugin.advertising;

import java.util.HashMap;
import java.util.Map;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.ellelin.mobile.plugin.advertising";
  public static final boolean DEBUG = false;

  public static final String fairBidSdkVersion = "3.30.0";
  // Fields from the variant
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final boolean adcolonyToggle = false;

  public static final boolean admobToggle = false;

  public static final boolean applovinToggle = true;

  public static final boolean chartboostToggle = false;

  public static final boolean fanToggle = false;

  public static final boolean hyprmxToggle = false;

  public static final boolean inmobiToggle = false;

  public static final boolean ironsourceToggle = false;

  public static final boolean mintegralToggle = false;

  public static final boolean mytargetToggle = false;

  public static final boolean pangleToggle = false;

  public static final boolean tapjoyToggle = false;

  public static final boolean unityadsToggle = false;
  public static final boolean vungleToggle = false;
  public static final Map<String, String> AD_NETWORKS_VERSIONS = new HashMap<String, String>() {{
    put("AdColony", "sdk version: 4.8.0");
    put("AppLovin", "sdk version: 11.4.4");
    put("Chartboost", "sdk version: 8.4.3");
    put("HyprMx", "sdk version: 6.0.3");
    put("InMobi", "sdk version: 10.0.9");
    put("IronSource", "sdk version: 7.2.4");
    put("Facebook", "sdk version: 6.11.0");
    put("Mintegral", "sdk version: 16.2.11");
    put("MyTarget", "sdk version: 5.15.2");
    put("Pangle", "sdk version: 4.6.0.4");
    put("TapJoy", "sdk version: 12.10.0");
    put("UnityAds", "sdk version: 4.2.1");
    put("Vungle", "sdk version: 6.10.5");
  }};
}
