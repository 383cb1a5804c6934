/*
 * Receives a playable ad's outcome, each with an optional warning.
 */
package com.ellelin.mobile.api.advertising;

public interface PlayableListener {
    void onWin(String warning);

    void onLose(String warning);

    void onError(AdvertisingError error, String message, String warning);
}
