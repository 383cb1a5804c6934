/*
 * Callback reporting the outcome of starting an update; each of its four methods receives the
 * PlayUpdateType involved.
 */
package com.ellelin.mobile.api.inappupdates;

public interface StartUpdateListener {
    void onFailed(PlayUpdateType updateType);

    void onNeedToRequestAppUpdateInfo(PlayUpdateType updateType);

    void onPlayUpdateTypeIsNotAllowed(PlayUpdateType updateType);

    void onSuccess(PlayUpdateType updateType);
}
