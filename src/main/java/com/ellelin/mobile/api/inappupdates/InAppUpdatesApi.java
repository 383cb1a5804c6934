package com.ellelin.mobile.api.inappupdates;

import com.ellelin.mobile.api.Api;

/**
 * In-App Updates
 */
public abstract class InAppUpdatesApi implements Api {

    /**
     * Indicates whether a specific Api implementation is supported by this class
     *
     * @param apiClass an interface, for which a support is checked
     * @return true if class supports currently selected feature
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Api> boolean haveSupport(Class<T> apiClass) {
        // Matches the exact class only. Passing a subclass or the Api interface itself returns
        // false, so callers must ask with InAppUpdatesApi.class. The unchecked suppression has no
        // effect here, since no cast is made.
        return InAppUpdatesApi.class == apiClass;
    }

    /**
     * Start retrieving the information about the app update<br>
     * <b>Note: also reset state after successful update starting</b>
     *
     * @param listener  request update listener
     */
    public abstract void requestAppUpdateInfo(RequestAppUpdateInfoListener listener);

    /**
     * Start update
     *
     * @param playUpdateType type of update
     * @param updateListener success or fail status of update starting
     */
    public abstract void startUpdate(PlayUpdateType playUpdateType, StartUpdateListener updateListener);

    /**
     * Install update after flexible was complete
     */
    public abstract void installFlexibleUpdate();

    /**
     * Returns information about platform support for In-App Updates feature
     */
    public abstract boolean isFeatureSupported();

    /**
     * Register a listener if you want to receive changes about update process
     *
     * @param listener listener install state
     * @see InstallStateListener
     */
    public abstract void registerInstallStateListener(InstallStateListener listener);

    /**
     * Register a listener if you want to receive user actions
     *
     * @param listener listener user actions update
     * @see UserActionsListener
     */
    public abstract void registerUserActionsListener(UserActionsListener listener);

    /**
     * Unregister a listener if you don't want to receive changes about update process for particular listener
     *
     * @param listener listener install state
     * @see InstallStateListener
     */
    public abstract void unregisterInstallStateListener(InstallStateListener listener);

    /**
     * Unregister a listener if you don't want to receive user actions for particular listener
     *
     * @param listener listener user actions update
     * @see UserActionsListener
     */
    public abstract void unregisterUserActionsListener(UserActionsListener listener);
}
