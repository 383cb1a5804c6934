package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager. It opens no login screen: each login answers the
 * registered callback once, on the main thread. The account signed in to Facebook on this device
 * is the static state below, which starts empty, so a login is cancelled, as when the user closes
 * the login screen. When test code has filled it, the login succeeds: the account's token and
 * profile become current. Logging out clears both. When test code has filled deviceLoginError (as
 * when the device is offline), each login ends with that error instead.
 */
public class LoginManager {
    /** Stand-in state, filled only by test code: the token and profile of the device's account. */
    public static AccessToken deviceAccessToken;
    public static Profile deviceProfile;
    /** Stand-in state, filled only by test code: the error each login ends with. */
    public static FacebookException deviceLoginError;

    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> answer = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (deviceLoginError != null) {
                if (answer != null) {
                    answer.onError(deviceLoginError);
                }
                return;
            }
            if (deviceAccessToken == null) {
                if (answer != null) {
                    answer.onCancel();
                }
                return;
            }
            AccessToken.setCurrentAccessToken(deviceAccessToken);
            Profile.setCurrentProfile(deviceProfile);
            if (answer != null) {
                answer.onSuccess(new LoginResult(deviceAccessToken));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
