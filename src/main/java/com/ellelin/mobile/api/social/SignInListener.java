/*
 * Reports a sign-in outcome: user info, an error message, or required user interaction.
 */
package com.ellelin.mobile.api.social;

import java.util.Map;

/**
 * Callback for signing
 */
public interface SignInListener {
    void onSuccess(Map<String, String> userInfo);
    void onFail(String error);
    void onInteractionRequired();
}
