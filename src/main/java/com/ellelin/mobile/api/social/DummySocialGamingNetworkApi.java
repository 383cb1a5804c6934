/*
 * Supplies a social gaming network that never contacts a service: the inner protocol keeps an
 * in-memory signed-in flag and profile map, and each achievement and leaderboard call does nothing
 * or returns a fixed value. Signing in succeeds at once, fills the map with the fixed profile id
 * and notifies status listeners; signing out empties the map and notifies them again.
 */
package com.ellelin.mobile.api.social;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dummy {@link SocialGamingNetworkApi} implementation
 */
public final class DummySocialGamingNetworkApi extends SocialGamingNetworkApi {
    public DummySocialGamingNetworkApi() {
        super(new DummyGameServicesProtocol());
    }

    private static final class DummyGameServicesProtocol implements GameServicesProtocol {
        private boolean signedIn = false;
        /**
         * The same map instance goes to the sign-in listener and to every status listener, so a
         * later signOut clears what they received.
         */
        private final Map<String, String> profileInfo = new HashMap<>();
        private final List<StatusListener> statusListeners = new ArrayList<>();

        private void onProfileChanged() {
            for (StatusListener statusListener : statusListeners) {
                // Reports the current state after each change; a listener added twice is called
                // twice, since a list keeps duplicates.
                statusListener.onChanged(isSignedIn(), getProfileId(false), profileInfo);
            }
        }

        @Override
        public boolean addStatusListener(StatusListener listener) {
            return statusListeners.add(listener);
        }

        @Override
        public void authenticateUserAndUseAnOldSignature(boolean useOldSignature) {
        }

        @Override
        public void displayAchievements() {
        }

        @Override
        public void displayLeaderboards(String leaderboardId) {
        }

        @Override
        public void forceLoadAchievements() {
        }

        @Override
        public void forceLoadLeaderboards() {
        }

        @Override
        public int getAchievementsProgress(String achievementId, int stepsCount) {
            // Always 0, whatever id or step count is passed.
            return 0;
        }

        @Override
        public void getLeaderboardsProgress(String leaderboardId, LeaderboardProgressCallback callback) {
            // Answers synchronously with an error instead of a result.
            callback.onProgressReceiveError("Leaderboard not supported");
        }

        @Override
        public String getProfileFirstName() {
            return "Dummy";
        }

        @Override
        public String getProfileId(boolean withPlatformSpecificPrefix) {
            return "dummy_profile_id";
        }

        @Override
        public String getProfileLastName() {
            return "Dummy Profile";
        }

        @Override
        public String getProfileNickname() {
            return "Dummy User Nickname";
        }

        @Override
        public void incrementAchievements(String achievementId, int totalStepsCount, int stepsCount) {
        }

        @Override
        public boolean isSignedIn() {
            return signedIn;
        }

        @Override
        public void resetAchievements() {
        }

        @Override
        public boolean removeStatusListener(StatusListener listener) {
            return statusListeners.remove(listener);
        }

        @Override
        public void signIn(SignInListener signInListener) {
            // Order matters: the id is in the map before onSuccess runs, and status listeners fire
            // after the sign-in listener.
            signedIn = true;
            profileInfo.put("id", getProfileId(false));
            signInListener.onSuccess(profileInfo);
            onProfileChanged();
        }

        @Override
        public void signOut() {
            // Signing out when already signed out still notifies every status listener.
            signedIn = false;
            profileInfo.clear();
            onProfileChanged();
        }

        @Override
        public void submitLeaderboardsScore(String leaderboardId, int newScore) {
        }

        @Override
        public void unlockAchievements(String achievementId) {
        }
    }
}
