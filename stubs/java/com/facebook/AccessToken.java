package com.facebook;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK's AccessToken. There is no current token until a login succeeds
 * (see the stand-in LoginManager); logging out clears it. No server is asked: a refresh keeps the
 * token as it is.
 */
public final class AccessToken {
    private static volatile AccessToken currentAccessToken;
    private final String token;
    private final Date expires;

    /**
     * The stand-in's own constructor, for test code that fills the device's account.
     */
    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public static void refreshCurrentAccessTokenAsync() {
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }

    public String getToken() {
        return token;
    }
}
