/*
 * Audio controls the ad code uses to silence and restore game sound.
 */
package com.ellelin.mobile.api.advertising;

public interface AudioDuringAdsHandler {
    boolean isMusicMuted();
    boolean isMusicOn();

    void setMusicMuted(boolean status);
    void startAll();
    void stopAll();
}
