/*
 * Holds one playable ad: the name used for lookup and shown tracking, and its URL.
 */
package com.ellelin.mobile.api.advertising.playable;

public final class PlayableAdsEntry {
    public String name;
    public String url;
}
