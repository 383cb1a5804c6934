/*
 * Receives one sign-in request's result: user info on success, or an error code and message.
 */
package com.ellelin.mobile.api.social;

import androidx.annotation.Nullable;

public interface SignInStatusListener {
    void onChanged(boolean isSignedIn, @Nullable UserInfo userInfo);

    void onFail(GameServiceError errorCode, @Nullable String message);
}
