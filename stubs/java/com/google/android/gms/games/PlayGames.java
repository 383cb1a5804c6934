/*
 * Stand-in for play-services-games-v2's PlayGames and the Play Games service behind it. This
 * device has no Play Games player (`player` null): nobody is authenticated and the sign-in window
 * ends unauthenticated (cancelled). The game's achievements (`achievements`, by id) and the
 * player's leaderboard scores (`scores`, by leaderboard id) start empty. Only tests fill them.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayGames {
    public static Player player;
    public static final Map<String, Achievement> achievements = new LinkedHashMap<>();
    public static final Map<String, Long> scores = new LinkedHashMap<>();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    /** What every call that needs a player answers without one. */
    static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
