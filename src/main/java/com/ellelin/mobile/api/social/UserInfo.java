/*
 * Holds one player's identity and sign-in tokens as strings and turns them into a key-value map or
 * a debug string. Every field starts as an empty string, and toMap leaves out any field that is
 * null or empty, so only values that were actually set appear. GooglePlayServicesHelper sets only
 * the ID, the display name and the server auth token.
 */
package com.ellelin.mobile.api.social;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class UserInfo {
    private String userID = "";
    private String publicKeyUrl = "";
    private String signature = "";
    private String serverAuthToken = "";
    private String salt = "";
    private String timestamp = "";
    private String bundle = "";
    /**
     * The only field marked nullable; toMap and toString handle null in any field.
     */
    @Nullable
    private String identityToken = "";
    private String playerDisplayName = "";

    public String getUserID() {
        return userID;
    }

    public String getSignature() {
        return signature;
    }

    public String getPublicKeyUrl() {
        return publicKeyUrl;
    }

    public String getSalt() {
        return salt;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getBundle() {
        return bundle;
    }

    @Nullable
    public String getIdentityToken() {
        return identityToken;
    }

    public String getPlayerDisplayName() {
        return playerDisplayName;
    }

    public String getServerAuthToken() {
        return serverAuthToken;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setIdentityToken(@Nullable String identityToken) {
        this.identityToken = identityToken;
    }

    public void setPlayerDisplayName(String playerDisplayName) {
        this.playerDisplayName = playerDisplayName;
    }

    public void setPublicKeyUrl(String publicKeyUrl) {
        this.publicKeyUrl = publicKeyUrl;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setServerAuthToken(String serverAuthToken) {
        this.serverAuthToken = serverAuthToken;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * The ID goes under both "id" and "player_id". For example, after a helper sign-in with ID p1,
     * name n1 and code c1, the map has four entries: id, player_id, player_display_name and
     * server_auth_token. A fresh instance gives an empty map.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if (userID != null && !userID.isEmpty()) {
            map.put("id", userID);
            map.put("player_id", userID);
        }
        if (publicKeyUrl != null && !publicKeyUrl.isEmpty())
            map.put("publicKeyUrl", publicKeyUrl);
        if (signature != null && !signature.isEmpty())
            map.put("signature", signature);
        if (salt != null && !salt.isEmpty())
            map.put("salt", salt);
        if (timestamp != null && !timestamp.isEmpty())
            map.put("timestamp", timestamp);
        if (bundle != null && !bundle.isEmpty())
            map.put("bundle", bundle);
        if (playerDisplayName != null && !playerDisplayName.isEmpty())
            map.put("player_display_name", playerDisplayName);
        if (serverAuthToken != null && !serverAuthToken.isEmpty())
            map.put("server_auth_token", serverAuthToken);
        if (identityToken != null && !identityToken.isEmpty())
            map.put("identityToken", identityToken);
        return map;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints every field, including empty ones, in field order; a null field appears as the
        // text null.
        return
                "UserInfo: userID='" + userID + '\'' +
                        ", publicKeyUrl='" + publicKeyUrl + '\'' +
                        ", signature='" + signature + '\'' +
                        ", serverAuthToken='" + serverAuthToken + '\'' +
                        ", salt='" + salt + '\'' +
                        ", timestamp='" + timestamp + '\'' +
                        ", bundle='" + bundle + '\'' +
                        ", identityToken='" + identityToken + '\'' +
                        ", playerDisplayName='" + playerDisplayName + '\'';
    }

}
