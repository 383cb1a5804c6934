/*
 * Delivers a player's leaderboard score, or a mapped error with its message.
 */
package com.ellelin.mobile.api.social;

public interface LeaderboardProgressCallback {
    void onProgressReceiveSuccess(int progress);

    void onProgressReceiveError(GameServiceError error, String message);
}
