/*
 * Receives install progress snapshots as PlayInstallState values for forwarding.
 */
package com.ellelin.mobile.api.inappupdates;

public interface InstallStateListener {
    void onStateUpdated(PlayInstallState state);
}
