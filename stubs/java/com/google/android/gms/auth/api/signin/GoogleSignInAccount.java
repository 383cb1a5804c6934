/*
 * Stand-in for play-services-auth's GoogleSignInAccount: the details of one Google account. Only
 * tests make one (GoogleSignIn.deviceAccount).
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Lacks the account and granted-scope members of the play-services-auth class; the getters only
 * return the fields given to the constructor.
 */
public final class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName,
                               String givenName, String familyName, Uri photoUrl, String serverAuthCode) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
