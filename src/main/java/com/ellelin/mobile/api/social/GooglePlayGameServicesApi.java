/*
 * Implements GameServicesProtocol on Android by passing calls to one GooglePlayServicesHelper and
 * to Profile, Achievements and Leaderboards wrappers, all built once in the constructor. Sign-in
 * and sign-in checks go to the helper, which keeps a cached sign-in flag and player data. Profile
 * and Leaderboards read that cached state synchronously, so their results depend on a sign-in
 * having completed first. setIOSAuthType and resetAchievements have empty bodies.
 */
package com.ellelin.mobile.api.social;

import androidx.annotation.NonNull;

import com.ellelin.mobile.android.BaseActivity;

public final class GooglePlayGameServicesApi implements GameServicesProtocol {
    private final Profile profile;
    private final Achievements achievements;
    private final Leaderboards leaderboards;
    private final GooglePlayServicesHelper mHelper;

    public GooglePlayGameServicesApi(@NonNull BaseActivity context) {
        // A single mapper instance is shared by the helper, Achievements and Leaderboards.
        GoogleErrorCodesMapper googleErrorCodesMapper = new GoogleErrorCodesMapper();
        // The helper is built first because each wrapper takes it; its constructor also
        // initializes the Play Games SDK before any wrapper can reach a client.
        mHelper = new GooglePlayServicesHelper(context, googleErrorCodesMapper);
        profile = new Profile(mHelper);
        achievements = new Achievements(context, mHelper, googleErrorCodesMapper);
        leaderboards = new Leaderboards(context, mHelper, googleErrorCodesMapper);
    }

    @Override
    public void displayAchievements() {
        achievements.display();
    }

    @Override
    public void displayLeaderboard(String leaderboardId) {
        leaderboards.display(leaderboardId);
    }

    @Override
    public void getAchievementPercentProgress(String achievementId, AchievementProgressCallback listener) {
        achievements.getAchievementPercentProgress(achievementId, listener);
    }

    @Override
    public void getLeaderboardProgress(String leaderboardId, LeaderboardProgressCallback listener) {
        leaderboards.getProgress(leaderboardId, listener);
    }

    @Override
    public String getProfileFirstName() {
        return profile.getFirstName();
    }

    @Override
    public String getProfileId() {
        return profile.getId();
    }

    @Override
    public String getProfileLastName() {
        return profile.getLastName();
    }

    @Override
    public String getProfileNickname() {
        return profile.getProfileNickname();
    }

    @Override
    public void getUserInfo(UserInfoListener listener) {
        // Unlike the profile getters, this asks Play Games asynchronously for a fresh server auth
        // code instead of returning only cached data.
        mHelper.getUserInfo(listener);
    }

    /*
     * iOS only, does nothing here
     *
     * */
    @Override
    public void setIOSAuthType(IosAuthType ios) {
    }

    @Override
    public void incrementAchievement(String achievementId, int increment, GameServicesListener listener) {
        achievements.increment(achievementId, increment, listener);
    }

    @Override
    public void isSignedIn(IsSignedInListener listener) {
        // Queries Play Games rather than the cached flag, and refreshes that flag and the player
        // data when the player is authenticated.
        mHelper.isSignedIn(listener);
    }

    /*
     * Does nothing here; the listener is not called
     *
     * */
    @Override
    public void resetAchievements(GameServicesListener listener) {
    }

    @Override
    public void signIn(SignInStatusListener listener) {
        // The result arrives on the listener; if an earlier request is still pending, it is failed
        // as cancelled.
        mHelper.signIn(listener);
    }

    @Override
    public void submitLeaderboardScore(String leaderboardId, int score, GameServicesListener listener) {
        leaderboards.submitScore(leaderboardId, score, listener);
    }

    @Override
    public void unlockAchievement(String achievementId, GameServicesListener listener) {
        achievements.unlock(achievementId, listener);
    }
}
