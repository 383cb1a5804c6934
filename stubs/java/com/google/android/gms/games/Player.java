/*
 * Stand-in for play-services-games-v2's Player: a Play Games profile. Only tests make one
 * (PlayGames.player).
 */
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
