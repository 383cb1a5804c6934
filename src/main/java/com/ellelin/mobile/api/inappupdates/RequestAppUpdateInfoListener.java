/*
 * Callback for an update-info request: receives PlayAppUpdateInfo, or a failure message.
 */
package com.ellelin.mobile.api.inappupdates;

public interface RequestAppUpdateInfoListener {
    void onSuccess(PlayAppUpdateInfo appUpdateInfo);

    void onFailure(String message);
}
