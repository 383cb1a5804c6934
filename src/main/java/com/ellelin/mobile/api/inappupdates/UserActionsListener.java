/*
 * Callback for the user's answer to an update prompt, with accept, decline and failure methods for
 * flexible and immediate updates.
 */
package com.ellelin.mobile.api.inappupdates;

public interface UserActionsListener {
    void onUserAcceptedToInstallFlexibleUpdate();

    void onUserDeclinedToInstallFlexibleUpdate();

    void onFailureFlexibleUpdate();

    void onUserAcceptedToInstallImmediateUpdate();

    void onUserDeclinedToInstallImmediateUpdate();

    void onFailureImmediateUpdate();
}
