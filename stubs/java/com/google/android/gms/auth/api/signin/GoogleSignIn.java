/*
 * Stand-in for play-services-auth's GoogleSignIn. This device has no Google account to sign in
 * with: `deviceAccount` starts null, so the sign-in window ends cancelled (SIGN_IN_CANCELLED) and
 * no one is signed in (`signedInAccount` null, silent sign-in fails with SIGN_IN_REQUIRED). Only
 * tests set either. A window result with an Intent signs `deviceAccount` in; no Intent means the
 * user backed out.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static GoogleSignInAccount deviceAccount;
    public static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || deviceAccount == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        signedInAccount = deviceAccount;
        return Tasks.forResult(signedInAccount);
    }
}
