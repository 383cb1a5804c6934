package com.ellelin.mobile.api.social;

/**
 * Player profile data available from Play Games; first and last name are not provided.
 */
public final class Profile {
    /**
     * Getters return "" when not signed in, and otherwise the values saved at the last successful
     * sign-in.
     */
    private final GooglePlayServicesHelper mHelper;

    public Profile(GooglePlayServicesHelper helper) {
        mHelper = helper;
    }

    // method WILL return empty string
    public String getFirstName() {
        return "";
    }

    public String getId() {
        return mHelper.isSignedIn() ? mHelper.getUserInfo().getUserID() : "";
    }

    // method WILL return empty string
    public String getLastName() {
        return "";
    }

    public String getProfileNickname() {
        return mHelper.isSignedIn() ? mHelper.getUserInfo().getPlayerDisplayName() : "";
    }
}
