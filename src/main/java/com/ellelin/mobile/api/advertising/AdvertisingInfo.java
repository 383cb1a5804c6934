/*
 * Carries the version strings reported for the advertising SDKs.
 */
package com.ellelin.mobile.api.advertising;

public final class AdvertisingInfo {

  private String[] sdkVersions;

  public AdvertisingInfo() {
    // Without arguments the array holds one placeholder entry instead of being empty.
    this.sdkVersions = new String[]{"Version unknown"};
  }

  public String[] getSdkVersions() {
    return sdkVersions;
  }

  public void setSdkVersions(String[] sdkVersions) {
    this.sdkVersions = sdkVersions;
  }

  public AdvertisingInfo(String[] sdkVersions) {
    this.sdkVersions = sdkVersions;
  }
}
