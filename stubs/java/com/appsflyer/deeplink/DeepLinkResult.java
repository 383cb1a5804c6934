package com.appsflyer.deeplink;

/**
 * Stand-in for the AppsFlyer SDK's DeepLinkResult: the deep link found, or the status without one.
 */
public class DeepLinkResult {
    public enum Status {
        FOUND,
        NOT_FOUND,
        ERROR
    }

    private final DeepLink deepLink;
    private final Status status;

    /**
     * The stand-in's own constructor, used by its AppsFlyerLib.
     */
    public DeepLinkResult(DeepLink deepLink, Status status) {
        this.deepLink = deepLink;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }
}
