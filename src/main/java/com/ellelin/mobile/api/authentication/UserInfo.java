/*
 * Carries one signed-in user's profile and credential strings as plain mutable fields, each with a
 * getter. Nothing is validated or derived, so each value reads back exactly as it was last set,
 * null included.
 */
package com.ellelin.mobile.api.authentication;

/**
 * The signed-in user's details, sent to native code as thirteen strings. A part the provider did
 * not give stays null; Google gives no name prefix, suffix, middle name, nickname or real-user
 * status.
 */
public final class UserInfo {
    /**
     * The fields are not synchronized, so an instance should be filled in before another thread
     * reads it.
     */
    private String userID;
    private String email;
    private String name;
    private String givenName;
    private String familyName;
    private String photoUrl;
    /**
     * No setter in this class assigns namePrefix, nameSuffix, middleName, nickname or
     * realUserStatusString, so on an instance filled through these setters they read null.
     */
    private String namePrefix;
    private String nameSuffix;
    private String middleName;
    private String nickname;
    private String authorizationCode;
    private String identityToken;
    private String realUserStatusString;

    public String getUserID() {
        return userID;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getIdentityToken() {
        return identityToken;
    }

    public String getRealUserStatusString() {
        return realUserStatusString;
    }

    /**
     * Setters store the value exactly as given, with no trimming and no null check.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setIdentityToken(String identityToken) {
        this.identityToken = identityToken;
    }
}
