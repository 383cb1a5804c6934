/*
 * Stand-in for play-services-games-v2's LeaderboardsClient over PlayGames.scores, the player's best
 * score per leaderboard (empty until a score is submitted or a test fills it; higher is better, one
 * score for every time span and collection). Every call needs PlayGames.player, else it fails with
 * SIGN_IN_REQUIRED (a submitted score is then dropped). A leaderboard without the player's score
 * loads as null data. Tasks are complete when returned.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGames.player == null ? PlayGames.signInRequired() : Tasks.forResult(
                new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId));
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        if (PlayGames.player == null) {
            return PlayGames.signInRequired();
        }
        Long score = PlayGames.scores.get(leaderboardId);
        return Tasks.forResult(new AnnotatedData<>(score == null ? null : () -> score));
    }

    public void submitScore(String leaderboardId, long score) {
        if (PlayGames.player != null) {
            PlayGames.scores.merge(leaderboardId, score, Math::max);
        }
    }
}
