/*
 * Contract called from AndroidInAppUpdatesProtocolApi, whose unregister calls pass an equal but
 * distinct listener object rather than the one originally registered.
 */
package com.ellelin.mobile.api.inappupdates;

public interface InAppUpdatesProtocolApi {

    void requestAppUpdateInfo(RequestAppUpdateInfoListener listener);
    void installFlexibleUpdate();
    void startUpdate(PlayUpdateType updateType, StartUpdateListener listener);
    void registerInstallStateListener(InstallStateListener listener);
    void unregisterInstallStateListener(InstallStateListener listener);
    void registerUserActionsListener(UserActionsListener listener);
    void unregisterUserActionsListener(UserActionsListener listener);
}
