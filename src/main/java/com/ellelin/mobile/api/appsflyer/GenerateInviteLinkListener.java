/*
 * Receives either the generated invite link or an error message.
 */
package com.ellelin.mobile.api.appsflyer;

public interface GenerateInviteLinkListener {
    void onInviteLinkSuccess(String link);

    void onInviteLinkError(String error);
}
