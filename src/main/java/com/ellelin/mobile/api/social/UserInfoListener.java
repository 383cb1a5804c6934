/*
 * Receives refreshed user info, or a mapped error code with an optional message.
 */
package com.ellelin.mobile.api.social;

import androidx.annotation.Nullable;

public interface UserInfoListener {
    void onSuccess(UserInfo userInfo);

    void onFailure(GameServiceError errorCode, @Nullable String message);
}
