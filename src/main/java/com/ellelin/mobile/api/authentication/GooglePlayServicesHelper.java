/*
 * Wraps Google Sign-In for one BaseActivity and reports results to a caller's SignInWithListener.
 * signIn first tries a silent sign-in and, if that fails, starts the interactive sign-in screen;
 * that screen's result returns through the activity-result listener registered in the constructor.
 * Every path ends in handleSignInResult, which fills userInfo through getInfo and hands the result
 * to mSignInListener. mSignInListener delivers it once, on the rendering thread, to
 * externalSignInListener. currentSignInAccount and userInfo are shared by all methods and are
 * reset on sign-out, revoke and failed sign-in. refreshUserInfo re-validates a stored account
 * without any UI.
 */
package com.ellelin.mobile.api.authentication;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.utils.RenderingThreadExecutor;
import com.ellelin.mobile.utils.RenderingThreadRunner;

final class GooglePlayServicesHelper {

    private static final Log LOG = AndroidLog.forClass(GooglePlayServicesHelper.class);
    /**
     * Request code for the interactive sign-in intent, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 900004;
    /**
     * Passed to the Play Services error dialog only; the result listener here never matches it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 90212;

    private final BaseActivity context;
    private final GoogleSignInClient googleSignInClient;
    /**
     * Null means not signed in; getSignInCredentialState reads it to decide authorization without
     * a network call.
     */
    private GoogleSignInAccount currentSignInAccount;
    private final RenderingThreadRunner glRunner = new RenderingThreadRunner();
    /**
     * Caller of the sign-in that is waiting for an answer, cleared by mSignInListener after one
     * delivery.
     */
    private SignInWithListener externalSignInListener = null;

    /**
     * Rebuilds the userInfo field and also returns it, so callers that ignore the return value
     * still see fresh data in the field.
     */
    private UserInfo getInfo(GoogleSignInAccount account ){
        userInfo = new UserInfo();
        try {
            userInfo.setUserID(account.getId());
            userInfo.setIdentityToken(account.getIdToken());
            userInfo.setName(account.getDisplayName());
            userInfo.setGivenName(account.getGivenName());
            userInfo.setFamilyName(account.getFamilyName());
            userInfo.setEmail(account.getEmail());

            // The photo URL is optional, so it is copied only when present.
            if (account.getPhotoUrl() != null) {

                userInfo.setPhotoUrl(account.getPhotoUrl().toString());
            }
            userInfo.setAuthorizationCode(account.getServerAuthCode());
        }
        catch (NullPointerException e) {
            // A null account throws on getId, so the result is an empty UserInfo.
            e.printStackTrace();
        }
        return  userInfo;
    }

    /**
     * Maps Play Services status codes to AuthError; any code not listed, for example an unexpected
     * API status, becomes SIGN_IN_UNKNOWN.
     */
    private AuthError getAuthError (int code) {
        switch (code) {
            case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                return AuthError.SIGN_IN_CANCELED;
            case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                return AuthError.SIGN_IN_FAILED;
            case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                return AuthError.SIGN_IN_CURRENTLY_IN_PROGRESS;
            case CommonStatusCodes.INTERNAL_ERROR:
                return AuthError.INTERNAL_ERROR;
            case CommonStatusCodes.NETWORK_ERROR:
                return AuthError.NETWORK_ERROR;
            case CommonStatusCodes.SIGN_IN_REQUIRED:
                return AuthError.SIGN_IN_REQUIRED;
            case CommonStatusCodes.INVALID_ACCOUNT:
                return AuthError.INVALID_ACCOUNT;
            default:
                return AuthError.SIGN_IN_UNKNOWN;
        }
    }

    GooglePlayServicesHelper(BaseActivity ctx) {
        context = ctx;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestProfile()
                .requestEmail()
                .requestId()
                .requestServerAuthCode("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();

        googleSignInClient = GoogleSignIn.getClient(context, gso);

        // Results of startActivityForResult reach this helper only through this lifecycle hook.
        context.addListener(new ActivityLifecycleListener() {

            @Override
            public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
                // The value is true for the two request codes handled here and false for any
                // other.
                boolean ret = requestCode == RC_SIGN_IN;
                LOG.debug("requestCode = " + requestCode + ", resultCode = " + resultCode);
                if (requestCode == RC_SIGN_IN) {
                    // Handling is moved to the rendering thread, matching where the other sign-in
                    // callbacks run.
                    glRunner.run(new Runnable() {
                        @Override
                        public void run() {
                            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
                        }
                    });
                } else if (requestCode == ConnectionResult.SIGN_IN_REQUIRED) {
                    // The user resolved the problem, so sign-in is retried without UI; any other
                    // result code is reported as a failure through a null task.
                    if (Activity.RESULT_OK == resultCode) {
                        silentSignIn();
                    } else {
                        glRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                handleSignInResult(null);
                            }
                        });
                    }

                    ret = true;
                }
                return ret;
            }
        });

        // Loads any previously signed-in account at startup, with no listener to notify.
        refreshUserInfo(null);
    }

    private final RenderingThreadRunner glThread = new RenderingThreadRunner();

    /**
     * Forwards results on glThread to the current external listener and clears it, so one sign-in
     * request is answered at most once.
     */
    private final SignInWithListener mSignInListener = new SignInWithListener() {

        @Override
        public void onFail(final String message, final AuthError signInError) {
            glThread.run(new Runnable() {
                @Override
                public void run() {
                    if (externalSignInListener != null) {
                        externalSignInListener.onFail(message, signInError);
                        externalSignInListener = null;
                    }
                }
            });
        }

        @Override
        public void onSuccess(final UserInfo userInfo) {
            glThread.run(new Runnable() {
                @Override
                public void run() {
                    if (externalSignInListener != null) {
                        externalSignInListener.onSuccess(userInfo);
                        externalSignInListener = null;
                    }
                }
            });
        }
    };

    /**
     * Instance initializers run before the constructor body, so this field is set before
     * refreshUserInfo runs there.
     */
    private UserInfo userInfo = new UserInfo();

    private void onSignInSucceed(UserInfo userInfo) {
        mSignInListener.onSuccess(userInfo);
    }

    /**
     * Signs out of the client and drops the cached account, so a failed sign-in never leaves a
     * half-signed-in state.
     */
    private void onSingInFailed(final String error, final AuthError code) {
        googleSignInClient.signOut();

        currentSignInAccount = null;
        mSignInListener.onFail(error, code);
        userInfo = new UserInfo();
    }

    /**
     * A null task comes from a cancelled resolution flow in onActivityResult and is reported as
     * SIGN_IN_UNKNOWN.
     */
    private void handleSignInResult(@Nullable Task<GoogleSignInAccount> task) {
        if (null == task) {
            onSingInFailed("Task<GoogleSignInAccount> is null.", AuthError.SIGN_IN_UNKNOWN);
            return;
        }

        try {
            // getResult throws ApiException for a failed task, so the assignment is skipped and
            // the catch handles the status.
            currentSignInAccount = task.getResult(ApiException.class);
            onSignInSucceed(getInfo(currentSignInAccount));
        } catch (ApiException e) {

            final int statusCode = e.getStatusCode();
            LOG.warning("signInResult: failed code = " + statusCode);

            String status = e.getMessage();

            // An empty or missing exception message is replaced so callers always get readable
            // text.
            if (status == null || status.isEmpty()) {
                status = "Unknown error.";
            }
            onSingInFailed(status, getAuthError(statusCode));
        }
    }

    private void silentSignIn() {
        googleSignInClient
                .silentSignIn()
                .addOnCompleteListener(new RenderingThreadExecutor(),
                        new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                                handleSignInResult(task);
                            }
                        });
    }

    /**
     * Takes one of three paths: no stored account reports failure, an already-successful silent
     * sign-in answers at once, and otherwise the answer waits for the task.
     */
    private void refreshUserInfo(@Nullable final SignInWithListener listener) {
        currentSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (currentSignInAccount!= null) {
            Task<GoogleSignInAccount> task = googleSignInClient.silentSignIn();
            // A silent sign-in can finish synchronously from cached credentials, so no listener is
            // needed then.
            if (task.isSuccessful()) {
                currentSignInAccount = task.getResult();
                getInfo(currentSignInAccount);
                LOG.debug("RefreshUserInfo successfully finished. SignInWithListener = " + listener);
                if (listener != null) {
                    listener.onSuccess(userInfo);
                }
            }
            else {
                // Listeners added to an already-completed task still fire, so this branch also
                // covers a task that has already failed.
                task.addOnCompleteListener(new RenderingThreadExecutor(), new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            try {
                                // If this throws, currentSignInAccount keeps its earlier value,
                                // which getSignInCredentialState later reads.
                                currentSignInAccount = task.getResult(ApiException.class);
                                getInfo(currentSignInAccount);

                                LOG.debug("RefreshUserInfo successfully finished with some delay. SignInWithListener = " + listener);
                                if (listener != null) {
                                    listener.onSuccess(userInfo);
                                }
                            } catch (ApiException e) {
                                LOG.debug("RefreshUserInfo failed: " + e + "; SignInWithListener = " + listener);

                                int statusCode = e.getStatusCode();
                                if (CommonStatusCodes.SIGN_IN_REQUIRED == statusCode ||
                                        GoogleSignInStatusCodes.SIGN_IN_FAILED == statusCode) {
                                    // Sign-in is required or has failed, so the stored account is dropped.
                                    signOut(null);

                                } else {
                                    // Transient failures such as NETWORK_ERROR keep the stored
                                    // account and rebuild userInfo from it.
                                    getInfo(currentSignInAccount);
                                }

                                if (listener != null) {
                                    listener.onFail(e.getMessage(), getAuthError(e.getStatusCode()));
                                }
                            }
                        }
                    }
                );
            }
        }
        else {
            // With no listener, the missing account is only logged.
            if (listener != null) {
                listener.onFail("User is not signed in", AuthError.SIGN_IN_UNKNOWN);
            }

            LOG.debug("RefreshUserInfo is not needed because the user is not logged in. SignInWithListener = " + listener);
        }
    }

    /**
     * The listener may be answered synchronously, when Play Services is missing or silent sign-in
     * is already done, or later on the rendering thread.
     */
    void signIn(final SignInWithListener signInWithListener) {
        // Passing true may show the resolution dialog to the user while this call still reports
        // failure.
        if (!checkPlayServices(true, null)) {
            String errorString = "Play Services unavailable.";
            signInWithListener.onFail(errorString, AuthError.PLATFORM_NOT_SUPPORT_OPERATION);
            signOut(null);
            return;
        }

        // A pending listener is answered as cancelled before the newer one replaces it.
        if (externalSignInListener != null) {
            externalSignInListener.onFail("Sign-in replaced by a newer request", AuthError.SIGN_IN_CANCELED);
        }
        // Stored before any result can arrive, because every result path reads it through
        // mSignInListener.
        externalSignInListener = signInWithListener;
        final Task<GoogleSignInAccount> task = googleSignInClient.silentSignIn();
        // If it is already successful, the result is handled at once on the calling thread.
        if (task.isSuccessful()) {
            handleSignInResult(task);
        }
        else {
            task.addOnSuccessListener(new RenderingThreadExecutor(), new OnSuccessListener<GoogleSignInAccount>() {
                @Override
                public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                    handleSignInResult(task);
                }
            }).addOnFailureListener(context, new OnFailureListener() {

                // This listener is bound to the activity, so it runs on the main thread where
                // startActivityForResult is called.
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Silent sign-in failed, fall back to the interactive sign-in screen.
                    Intent signInIntent = googleSignInClient.getSignInIntent();
                    context.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });
        }
    }

    /**
     * Local state is cleared at once, before the client finishes; the listener gets onSuccess when
     * the task completes, whatever its outcome.
     */
    void signOut(@Nullable final OperationListener listener) {

        currentSignInAccount = null;
        userInfo = new UserInfo();

        googleSignInClient
                .signOut()
                .addOnCompleteListener(new RenderingThreadExecutor(), new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                }
        );
    }

    /**
     * Returns true only when Play Services reports SUCCESS, and gives the listener the same value
     * as the return.
     */
    boolean checkPlayServices(boolean requestDialog, SignInAvailabilityListener listener) {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        final boolean enabled = ConnectionResult.SUCCESS == resultCode;
        if (!enabled) {
            // The dialog is offered only when requested and when the user can fix the problem;
            // otherwise the device is only logged as unsupported.
            if (requestDialog && apiAvailability.isUserResolvableError(resultCode)) {
                // The error dialog is shown through runOnUiThread because it touches the
                // activity's UI.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apiAvailability.getErrorDialog(context, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    }
                });
            }
            else {
                LOG.info("This device is not supported.");
            }
        }
        if (listener != null) {
            listener.onComplete(enabled);
        }
        return enabled;
    }

    /**
     * Always revalidates via refreshUserInfo rather than returning the cached userInfo.
     */
    void getUserInfo(SignInWithListener listener) {
        refreshUserInfo(listener);
    }

    /**
     * Always answers through onSuccess, never onFail, mapping every outcome to a CredentialState.
     */
    void getSignInCredentialState(final SignInCredentialStateListener listener) {
        // With no cached account the state is known without a refresh.
        if (null == currentSignInAccount) {
            listener.onSuccess(CredentialState.NOT_AUTHORIZED);
            return;
        }

        refreshUserInfo(new SignInWithListener() {

            @Override
            public void onFail(String error, AuthError code) {
                // A SIGN_IN_REQUIRED or SIGN_IN_FAILED refresh signs out before onFail, giving
                // NOT_AUTHORIZED; a NETWORK_ERROR keeps the account, giving AUTHORIZED.
                if (null == currentSignInAccount) {
                    listener.onSuccess(CredentialState.NOT_AUTHORIZED);
                } else {
                    listener.onSuccess(CredentialState.AUTHORIZED);
                }
            }

            @Override
            public void onSuccess(UserInfo externalUserInfo) {
                listener.onSuccess(CredentialState.AUTHORIZED);
            }
        });
    }

    /**
     * Works like signOut but also revokes the app's granted access; the listener is notified on
     * completion regardless of outcome.
     */
    void revokeAccountAccess(@Nullable final OperationListener listener) {
        currentSignInAccount = null;
        userInfo = new UserInfo();

        googleSignInClient
                .revokeAccess()
                .addOnCompleteListener(new RenderingThreadExecutor(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
    }
}
