/*
 * Stand-in for play-services-games-v2's GamesSignInClient: authenticated exactly when
 * PlayGames.player is set (it starts null, so the sign-in window ends unauthenticated). Server-side
 * access needs that player and hands out a new one-time code each time. Tasks are complete when
 * returned.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.player != null));
    }

    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (PlayGames.player == null) {
            return PlayGames.signInRequired();
        }
        return Tasks.forResult(UUID.randomUUID().toString());
    }
}
