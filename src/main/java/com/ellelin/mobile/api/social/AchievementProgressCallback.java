package com.ellelin.mobile.api.social;

/**
 * Delivers achievement progress as a whole percentage, or an error with its message.
 */
public interface AchievementProgressCallback {
    /**
     *
     * @param percentProgress its number from 0 to 100
     */
    void onAchievementPercentProgress(int percentProgress);
    void onError(GameServiceError error, String message);
}
