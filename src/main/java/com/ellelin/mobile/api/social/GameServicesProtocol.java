/*
 * Contract each handle's implementation fulfils; AndroidGameServicesProtocol forwards every native
 * call to one method here. Operations with a result report it asynchronously through the listener
 * or callback they are given. The four profile getters return their value directly, and the two
 * display methods take no callback at all.
 */
package com.ellelin.mobile.api.social;

public interface GameServicesProtocol {

    void setIOSAuthType(IosAuthType iosAuthType);
    void signIn(SignInStatusListener signInStatusListener);
    void isSignedIn(IsSignedInListener isSignedInListener);
    void getUserInfo(UserInfoListener userInfoListener);
    void getLeaderboardProgress(String leaderboardId, LeaderboardProgressCallback callback);
    void submitLeaderboardScore(String leaderboardId, int score, GameServicesListener listener);
    void displayLeaderboard(String leaderboardId);
    void displayAchievements();
    String getProfileId();
    String getProfileNickname();
    String getProfileFirstName();
    String getProfileLastName();
    void getAchievementPercentProgress(String achievementId, AchievementProgressCallback callback);
    void unlockAchievement(String achievementId, GameServicesListener listener);
    void incrementAchievement(String achievementId, int steps, GameServicesListener listener);
    void resetAchievements(GameServicesListener listener);
}
