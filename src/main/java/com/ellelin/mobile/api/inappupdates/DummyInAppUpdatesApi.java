/*
 * Stands in where in-app updates are unavailable: every operation does nothing, no listener is
 * stored or called, and isFeatureSupported reports false.
 */
package com.ellelin.mobile.api.inappupdates;

/**
 * Dummy {@link InAppUpdatesApi} implementation
 */
public final class DummyInAppUpdatesApi extends InAppUpdatesApi {

    @Override
    public void requestAppUpdateInfo(RequestAppUpdateInfoListener listener) {
    }

    @Override
    public void startUpdate(PlayUpdateType playUpdateType, StartUpdateListener updateListener) {
    }

    @Override
    public void installFlexibleUpdate() {
    }

    @Override
    public boolean isFeatureSupported() {
        return false;
    }

    @Override
    public void registerInstallStateListener(InstallStateListener listener) {
    }

    @Override
    public void registerUserActionsListener(UserActionsListener listener) {
    }

    @Override
    public void unregisterInstallStateListener(InstallStateListener listener) {
    }

    @Override
    public void unregisterUserActionsListener(UserActionsListener listener) {
    }
}
