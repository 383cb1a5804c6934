/*
 * Names the two kinds of ad: rewarded and interstitial.
 */
package com.ellelin.mobile.api.advertising;

public enum AdvertisingTypes {
  REWARD,
  INTERSTITIAL
}
