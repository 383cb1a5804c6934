/*
 * Holds the SDK version string that the bridge serializes for native callers.
 */
package com.ellelin.mobile.api.facebook;

public final class FacebookPluginInfo {
    private String sdkVersion;

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    public void setSdkVersion(String value) {
        this.sdkVersion = value;
    }

    public FacebookPluginInfo() {
        // A placeholder text is used when no version is supplied.
        this.sdkVersion = "Version unknown";
    }

    public FacebookPluginInfo(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
