/*
 * Stand-in for play-services-games-v2's LeaderboardScore: one score on a leaderboard.
 */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    long getRawScore();
}
