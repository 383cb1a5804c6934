/*
 * Mutable holder for the SDK version string, with a placeholder text when it is built without an
 * argument; the bridge serializes only this field.
 */
package com.ellelin.mobile.api.appsflyer;

public final class AppsFlyerPluginInfo {
    private String sdkVersion = "Version unknown";

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public AppsFlyerPluginInfo() {
    }

    public AppsFlyerPluginInfo(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
