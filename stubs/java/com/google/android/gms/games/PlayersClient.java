/*
 * Stand-in for play-services-games-v2's PlayersClient: the current player is PlayGames.player;
 * without one the call fails with SIGN_IN_REQUIRED.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        return PlayGames.player == null ? PlayGames.signInRequired() : Tasks.forResult(PlayGames.player);
    }
}
