/*
 * Runs Play Games sign-in and keeps the resulting sign-in flag and player data, which Profile and
 * Leaderboards read synchronously. A sign-in request stores its listener and checks whether the
 * player is already authenticated. If not, it opens the interactive sign-in. It then loads the
 * current player and requests a server auth code, and only when both succeed is the state marked
 * signed in and the listener told. Every failure path resets the player data and clears the stored
 * listener, so each request is answered at most once. Task callbacks are delivered through a
 * RenderingThreadExecutor.
 */
package com.ellelin.mobile.api.social;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadExecutor;

final class GooglePlayServicesHelper {
    private static final String TAG = "GPSHelper";
    /**
     * Request code passed with the Play Services error dialog; no result for it is handled in this
     * class.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private final GoogleErrorCodesMapper errorCodesMapper;
    private final BaseActivity mContext;
    /**
     * Set true only in onSignInSucceed and false only in onSignInFailed, so it reflects Play Games
     * only as of the last completed sign-in or isSignedIn chain.
     */
    private boolean mIsSignedIn = false;
    /**
     * Listener of the pending sign-in request; it is non-null only between signIn storing it and
     * the first success or failure, which notifies and clears it.
     */
    private SignInStatusListener mExternalSignInListener = null;
    /**
     * Replaced by a new object on each player save and each failure, while getUserInfo(listener)
     * changes the current object in place; a reference taken earlier therefore stops tracking
     * later changes.
     */
    private UserInfo userInfo = new UserInfo();
    private final RenderingThreadExecutor renderingThreadExecutor = new RenderingThreadExecutor();


    GooglePlayServicesHelper(@NonNull BaseActivity context, @NonNull GoogleErrorCodesMapper errorCodesMapper) {
        mContext = context;
        this.errorCodesMapper = errorCodesMapper;
        // Initializes the Play Games SDK before any PlayGames client is obtained below.
        PlayGamesSdk.initialize(context);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other code returns false, after either
     * showing the resolution dialog for user-resolvable errors or just logging.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability gAPI = GoogleApiAvailability.getInstance();
        int resultCode = gAPI.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (gAPI.isUserResolvableError(resultCode)) {
                // Dialogs must be created and shown on the Android UI thread, so this is posted
                // through runOnUiThread.
                mContext.runOnUiThread(() -> gAPI.getErrorDialog(mContext, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show());
            } else {
                AndroidLog.just().debug(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Second stage after authentication: loads the current Player and hands it to
     * requestServerSideAccess. The listener is null when called from a sign-in request and
     * non-null when called from an isSignedIn check.
     */
    private void handleSuccessfulSignIn(IsSignedInListener listener) {
        Task<Player> currentPlayerTask = PlayGames.getPlayersClient(mContext).getCurrentPlayer();
        currentPlayerTask.addOnCompleteListener(renderingThreadExecutor, task -> {
            if (task.isSuccessful()) {
                requestServerSideAccess(task.getResult(), listener);
            } else {
                AndroidLog.just().debug(TAG, "Failed to load current player after sign in");
                // This also fails any pending sign-in request, even when this stage was reached
                // from an isSignedIn check.
                onSignInFailed("Failed to load current player", task.getException());
                if (listener != null)
                    listener.isSignedIn(false);
            }
        });
    }

    private void onSignInFailed(String message, @Nullable Exception e) {
        // Ensures the mapper always receives a non-null exception.
        if (e == null)
            e = new Exception();
        mIsSignedIn = false;
        if (mExternalSignInListener != null) {
            mExternalSignInListener.onFail(errorCodesMapper.map(e), message);
            mExternalSignInListener = null;
        }
        // Drops the previous player's data so Profile and getUserInfo no longer expose it after a
        // failure.
        userInfo = new UserInfo();
    }

    private void onSignInSucceed() {
        mIsSignedIn = true;
        if (mExternalSignInListener != null) {
            mExternalSignInListener.onChanged(true, userInfo);
            mExternalSignInListener = null;
        }
    }

    /**
     * Final stage. On success it saves the player and auth code, marks the state signed in, and
     * then notifies first the pending sign-in listener and then the optional isSignedIn listener.
     * On failure it resets state through onSignInFailed and reports false.
     */
    private Task<String> requestServerSideAccess(Player player, IsSignedInListener listener) {
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(mContext);
        // The false argument tells Play Games not to force a refresh token.
        return gamesSignInClient.requestServerSideAccess("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", false)
                .addOnSuccessListener(renderingThreadExecutor, serverAuthCode -> {
                    AndroidLog.just().debug(TAG, "Successfully retrieved details after sign in");
                    // Player data must be saved before onSignInSucceed, because that method passes
                    // userInfo to the pending listener.
                    savePlayerInfo(player, serverAuthCode);
                    onSignInSucceed();
                    if (listener != null)
                        listener.isSignedIn(true);
                })
                .addOnFailureListener(renderingThreadExecutor, e -> {
                    AndroidLog.just().debug(TAG, "Failed to retrieve details after successful sign in {}", e.getMessage());
                    onSignInFailed(e.getMessage(), e);
                    if (listener != null)
                        listener.isSignedIn(false);
                });
    }

    private void savePlayerInfo(@NonNull Player player, @NonNull String serverAuthCode) {
        // A fresh object, so no field from an earlier player or an earlier refresh carries over.
        userInfo = new UserInfo();
        userInfo.setUserID(player.getPlayerId());
        userInfo.setPlayerDisplayName(player.getDisplayName());
        userInfo.setServerAuthToken(serverAuthCode);
    }

    /**
     * These two accessors return cached state without contacting Play Games, unlike the
     * listener-based overloads below.
     */
    UserInfo getUserInfo() {
        return userInfo;
    }

    boolean isSignedIn() {
        return mIsSignedIn;
    }

    /**
     * Entry point for a sign-in request. For example, if request A is still pending when request B
     * arrives, A gets onFail with the mapped CANCELED error, and only B is notified when the chain
     * finishes.
     */
    void signIn(SignInStatusListener statusListener) {
        // When Play Services is unavailable, the listener is failed directly and never stored, so
        // an earlier pending request stays in place.
        if (!checkPlayServices()) {
            statusListener.onFail(GameServiceError.GOOGLE_PLAY_SERVICES_UNAVAILABLE, "Play Services unavailable.");
            return;
        }
        if (mExternalSignInListener != null) {
            ApiException replacedRequest = new ApiException(new Status(CommonStatusCodes.CANCELED));
            mExternalSignInListener.onFail(errorCodesMapper.map(replacedRequest), "Sign-in replaced by a newer request");
        }
        mExternalSignInListener = statusListener;
        PlayGames.getGamesSignInClient(mContext)
                .isAuthenticated()
                .addOnCompleteListener(renderingThreadExecutor, task -> {
                    // An already authenticated player skips the sign-in window and goes straight
                    // to loading the player; a failed check is handled the same as not
                    // authenticated.
                    if (task.isSuccessful() && (task.getResult().isAuthenticated())) {
                        handleSuccessfulSignIn(null);
                    } else {
                        signIn();
                    }
                });
    }

    /**
     * Refreshes only the server auth code on the current userInfo and returns that same object. It
     * does not check mIsSignedIn, so before any sign-in the result carries an empty ID and name.
     */
    void getUserInfo(UserInfoListener listener) {
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(mContext);
        gamesSignInClient.requestServerSideAccess("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", false)
                .addOnSuccessListener(renderingThreadExecutor, new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String serverAuthCode) {
                        AndroidLog.just().debug(TAG, "Successfully refreshed serverAuthToken");
                        userInfo.setServerAuthToken(serverAuthCode);
                        listener.onSuccess(userInfo);
                    }
                }).addOnFailureListener(renderingThreadExecutor, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        AndroidLog.just().debug(TAG, "Failed to refresh serverAuthToken: {}", e.getMessage());
                        listener.onFailure(errorCodesMapper.map(e), e.getMessage());
                    }
                });
    }

    /**
     * An authenticated result runs the full player-load and auth-code chain, which also updates
     * the cached state and may complete a pending sign-in request.
     */
    void isSignedIn(IsSignedInListener listener) {
        PlayGames.getGamesSignInClient(mContext)
                .isAuthenticated()
                .addOnCompleteListener(renderingThreadExecutor, task -> {
                    if (task.isSuccessful() && (task.getResult().isAuthenticated())) {
                        handleSuccessfulSignIn(listener);
                    } else {
                        // Reports false without touching the cached flag or userInfo.
                        listener.isSignedIn(false);
                    }
                });
    }

    /**
     * Interactive sign-in, reached only when the authentication check found no authenticated
     * player; success continues through handleSuccessfulSignIn.
     */
    private void signIn() {
        PlayGames.getGamesSignInClient(mContext).signIn()
                .addOnCompleteListener(renderingThreadExecutor, new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task) {
                        if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                            handleSuccessfulSignIn(null);
                        } else {
                            // A successful but unauthenticated result means the user closed the sign-in window
                            if (task.isSuccessful() &&
                                    !task.getResult().isAuthenticated()) {
                                Status status = new Status(CommonStatusCodes.CANCELED);
                                ApiException userCancelledInSignInWindow = new ApiException(status);
                                onSignInFailed("User cancelled sign-in window", userCancelledInSignInWindow);
                            } else
                                onSignInFailed("An error occurred while signing-in", task.getException());
                        }
                    }
                });

    }
}
