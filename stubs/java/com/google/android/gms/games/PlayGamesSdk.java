/*
 * Stand-in for play-services-games-v2's PlayGamesSdk: there is nothing to set up, so initialize
 * does nothing.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
