package com.ellelin.mobile.api.social;

import com.ellelin.mobile.api.Api;
import com.ellelin.mobile.utils.BasePreferences;

import java.util.Map;

/**
 * Social Gaming Network implementation Api<br><br>
 * <p>
 * To implement a new social provider you need create child class, that
 * inherits {@link SocialGamingNetworkApi}.<br>
 * Also you need to pass the functions to the super class constructor,
 * which implements {@link GameServicesProtocol}<br>
 */
public abstract class SocialGamingNetworkApi implements Api {

    /**
     * Preference key for the auto sign-in flag. A missing value reads as true, so the first
     * autoSignIn always attempts a sign-in.
     */
    private static final String AUTO_SIGN_IN_REQUIRED = "LAST_AUTO_SIGNIN_RESULT_KEY";

    private final GameServicesProtocol implementation;
    /**
     * Written both by status changes and by a successful signIn. It stays null until one of those
     * happens.
     */
    protected Map<String, String> userInfo;

    protected SocialGamingNetworkApi(GameServicesProtocol implementation) {
        this.implementation = implementation;
        // Registered in the constructor, so userInfo follows every profile change reported by the
        // implementation, including sign-out.
        addStatusListener(
                new StatusListener() {
                    @Override
                    public void onChanged(boolean isSignedIn, String profileId, Map<String, String> profilesInfo) {
                        SocialGamingNetworkApi.this.userInfo = profilesInfo;
                    }
                }
        );
    }

    private void setAutoSignInRequired(BasePreferences preferences, boolean autoSignInRequired) {
        preferences.putBoolean(AUTO_SIGN_IN_REQUIRED, autoSignInRequired);
    }

    /**
     * Adds a {@link StatusListener}.
     *
     * @param statusListener The specified {@link StatusListener}
     */
    public boolean addStatusListener(StatusListener statusListener) {
        return implementation.addStatusListener(statusListener);
    }

    /**
     * Authenticate the current user
     * Additional method to client function (AuthenticateUser), allowing to use old or
     * new signature (support multiple logins and signatures)
     */
    public void authenticateUserAndUseAnOldSignature(boolean useOldSignature) {
        implementation.authenticateUserAndUseAnOldSignature(useOldSignature);
    }

    /**
     * Unified implementation of auto sign in for all platforms
     *
     * @param preferences  preferences of passed auth result cache
     * @param signInListener result of auth process
     */
    public void autoSignIn(BasePreferences preferences, SignInListener signInListener) {
        // Defaults to true. Only a failed sign-in or signOut sets it to false, and only a
        // successful signIn sets it back.
        boolean isAutoSignInRequired = preferences.getBoolean(AUTO_SIGN_IN_REQUIRED, true);

        if (isAutoSignInRequired) {
            signIn(preferences, signInListener);
        } else {
            // The implementation is not called. The flag stays false until a manual signIn
            // succeeds.
            signInListener.onFail("Auto sign in error");
        }
    }

    /**
     * Show the achievements dialog
     */
    public void displayAchievements() {
        implementation.displayAchievements();
    }

    /**
     * Show the leaderboard dialog
     */
    public void displayLeaderboards(String leaderboard) {
        implementation.displayLeaderboards(leaderboard);
    }

    /**
     * Refresh achievements. Preferably not used.
     */
    public void forceLoadAchievements() {
        implementation.forceLoadAchievements();
    }

    /**
     * Refresh leaderboards. Preferably not used.
     */
    public void forceLoadLeaderboards() {
        implementation.forceLoadLeaderboards();
    }

    /**
     * Get achievements progress
     */
    public int getAchievementsProgress(String achievementId, int bitOffset) {
        // bitOffset is forwarded unchanged as the implementation's stepsCount argument.
        return implementation.getAchievementsProgress(achievementId, bitOffset);
    }

    /**
     * Get user first name
     */
    public String getProfileFirstName() {
        return implementation.getProfileFirstName();
    }

    /**
     * Get unique user ID.
     *
     * @param withPlatformSpecificPrefix
     * {@code true} if Id should be prepended by provider
     * @return already prepended Id
     */
    public String getProfileId(boolean withPlatformSpecificPrefix) {
        return implementation.getProfileId(withPlatformSpecificPrefix);
    }

    /**
     * Get user last name
     */
    public String getProfileLastName() {
        return implementation.getProfileLastName();
    }

    /**
     * Get user nickname.
     *
     * @return player nickname
     */
    public String getProfileNickname() {
        return implementation.getProfileNickname();
    }

    /**
     * Request the progress of leaderboards
     */
    public void getLeaderboardsProgress(String achievementId, LeaderboardProgressCallback callback) {
        implementation.getLeaderboardsProgress(achievementId, callback);
    }

    /**
     * May be null before any sign-in or status change. Otherwise it is the very map last handed in
     * by the implementation, not a copy.
     */
    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    /**
     * Indicates whether a specific Api implementation is supported by this class
     *
     * @param apiClass an interface, for which a support is checked
     * @return true if class supports currently selected feature
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Api> boolean haveSupport(Class<T> apiClass) {
        // Matches the exact class only, so a subclass passed in returns false.
        return SocialGamingNetworkApi.class == apiClass;
    }

    /**
     * Increment value of incremental achievements
     *
     * @param achievementId    can be taken from vendor console
     * @param totalStepsCount  complete value of achievement
     * @param currentStepCount core increment value
     */
    public void incrementAchievements(String achievementId, int totalStepsCount,
                                      int currentStepCount) {
        implementation.incrementAchievements(achievementId, totalStepsCount, currentStepCount);
    }

    /**
     * @return true if user has signed in.
     */
    public boolean isSignedIn() {
        return implementation.isSignedIn();
    }

    /**
     * Remove status listener
     * @return true if listener has been removed
     */
    public boolean removeStatusListener(StatusListener listener) {
        return implementation.removeStatusListener(listener);
    }

    /**
     * Reset all achievements.
     */
    public void resetAchievements() {
        implementation.resetAchievements();
    }

    /**
     * Sign in the current user.<br>
     */
    public final void signIn(BasePreferences preferences, SignInListener listener) {
        // Wraps the caller's listener so the auto sign-in flag is saved before the caller hears
        // the result.
        implementation.signIn(new SignInListener() {
            @Override
            public void onFail(String error) {
                setAutoSignInRequired(preferences, false);
                listener.onFail(error);
            }

            @Override
            public void onInteractionRequired() {
                listener.onInteractionRequired();
            }

            @Override
            public void onSuccess(Map<String, String> userInfo) {
                // Set before the caller's callback, so getUserInfo already returns this map inside
                // onSuccess.
                SocialGamingNetworkApi.this.userInfo = userInfo;
                setAutoSignInRequired(preferences, true);
                listener.onSuccess(SocialGamingNetworkApi.this.userInfo);
            }
        });
    }

    /**
     * SignOut the current user.<br>
     *
     * @param preferences preferences of passed auth result cache
     */
    public void signOut(BasePreferences preferences) {
        // The flag is cleared after the implementation signs out, so the next autoSignIn fails at
        // once instead of signing back in.
        implementation.signOut();
        setAutoSignInRequired(preferences, false);
    }

    /**
     * Submit the new {@code newScore} to the current user.
     *
     * @param leaderboardId can be taken from vendor console
     * @param newScore      is a result score
     */
    public void submitLeaderboardsScore(String leaderboardId, int newScore) {
        implementation.submitLeaderboardsScore(leaderboardId, newScore);
    }

    /**
     * Unlock the player achievement identified by {@code achievementId}.
     *
     * @param achievementId can be taken from vendor console
     */
    public void unlockAchievements(String achievementId) {
        implementation.unlockAchievements(achievementId);
    }

}
