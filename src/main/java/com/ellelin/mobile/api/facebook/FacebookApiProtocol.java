/*
 * Lists the operations the bridge forwards by handle, covering SDK setup, login state, profile
 * data, deep links, events and privacy settings.
 */
package com.ellelin.mobile.api.facebook;

import java.util.Map;

public interface FacebookApiProtocol {

    void addDeepLinkListener(DeepLinkListener listener);

    void addListener(ProfileListener listener);

    boolean canVisitFacebook(String authority, String path);

    void clearUserData();

    void emitStatisticsEvent(String eventName, Map<String, String> param);

    void enableDebugLogging();

    String getAccessToken();

    String getFirstName();

    String getId();

    String getLastName();

    byte[] getProfilePicture();

    String getUserData();

    void login(LoginListener facebookLoginListener);

    void logout();

    void removeDeepLinkListener(DeepLinkListener listener);

    void removeListener(ProfileListener listener);

    void sdkInit(InitListener listener);

    boolean isLoggedIn();

    /**
     * The bridge passes country and state as plain ints, exactly as it received them.
     */
    void setDataProcessingOptions(String[] modes, int country, int state);

    void setUserData(
            String email, String firstName, String lastName, String phone, String dateOfBirth,
            String gender, String city, String state, String zip, String country);

    void sdkInit();

    void setAdvertiserIdCollectionEnabled(boolean enabled);

    void setAdvertiserTrackingEnabled(boolean enabled);

    void setAutoInitEnabled(boolean enabled);

    void setAutoLogAppEventsEnabled(boolean enabled);

    /**
     * A null return is allowed: the bridge encodes it as a null flag.
     */
    FacebookPluginInfo getPluginInfo();

    void visitFacebook(String authority, String path);
}
