/*
 * Plain holder pairing a video's source type string with its URI.
 */
package com.ellelin.mobile.api.advertising.promo;

public class PromoVideoSource {
    public String sourceType;
    public String videoUri;
}
