/*
 * Platform-side contract that FacebookApi delegates its Facebook operations to, with one method
 * for each forwarded call.
 */
package com.ellelin.mobile.api;

public interface FacebookApiProtocol {

    void addDeepLinkListener(DeepLinkListener deepLinkListener);

    void addListener(ProfileListener listener);

    boolean canVisitFacebook(String applicationID, String profileName);

    /**
     * params holds alternating keys and values, e.g. [level, 3] for one parameter.
     */
    void emitStatisticsEvent(String event, String[] params);

    void enableDebugLogging();

    String getAccessToken();

    String getFirstName();

    String getId();

    String getLastName();

    byte[] getProfilePicture();

    String getSdkVersion();

    boolean isLoggedIn();

    void login(LoginListener loginListener);

    void logout();

    void removeDeepLinkListener(DeepLinkListener deepLinkListener);

    void removeListener(ProfileListener listener);

    void sdkInit(InitListener listener);

    /**
     * FacebookApi calls only the listener overload; its own no-argument sdkInit goes through that
     * overload with InitListener.DEFAULT.
     */
    void sdkInit();

    void setAdvertiserIdCollectionEnabled(boolean collectionEnabled);

    void setAdvertiserTrackingEnabled(boolean advertiserTrackingEnabled);

    void setAutoInitEnabled(boolean enabled);

    void setAutoLogAppEventsEnabled(boolean autoLogAppEventsEnabled);

    void setDataProcessingOptions(String[] options, int country, int state);

    void visitFacebook(String applicationID, String profileName);
}
