/*
 * Drives Play Games achievements for one Activity: it shows the achievements screen, reads one
 * achievement's progress as a percentage, increments it by a percentage and unlocks it. Each
 * operation first checks sign-in through GooglePlayServicesHelper. When signed out, it reports
 * NOT_AUTHORIZED, except display, which does nothing. Progress and increment both force a reload
 * of the full achievement list and search it by id. They deliver results through a
 * RenderingThreadExecutor and turn exceptions into GameServiceError with GoogleErrorCodesMapper.
 */
package com.ellelin.mobile.api.social;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.ellelin.mobile.utils.RenderingThreadExecutor;

final class Achievements {
    /**
     * Request code passed to startActivityForResult when showing the achievements screen.
     */
    private final static int ACHIEVEMENTS_REQUEST_CODE = 6;
    private final Activity mContext;
    private final GooglePlayServicesHelper mHelper;
    private final GoogleErrorCodesMapper errorCodesMapper;

    public Achievements(@NonNull Activity context,
                        @NonNull GooglePlayServicesHelper playServicesHelper,
                        @NonNull GoogleErrorCodesMapper errorCodesMapper) {
        this.mContext = context;
        this.mHelper = playServicesHelper;
        this.errorCodesMapper = errorCodesMapper;
    }

    /**
     * When signed out, or when fetching the intent fails, nothing is shown and nothing is
     * reported.
     */
    public void display() {
        if (mHelper.isSignedIn()) {
            PlayGames.getAchievementsClient(mContext)
                    .getAchievementsIntent()
                    .addOnSuccessListener(intent -> {
                        mContext.startActivityForResult(intent, ACHIEVEMENTS_REQUEST_CODE);
                    });
        }
    }

    /**
     * Returns a value from 0 to 100. An incremental achievement gives current*100/total,
     * truncated, so 3 of 7 steps gives 42. Any other achievement gives 100 when unlocked and 0
     * otherwise.
     */
    public void getAchievementPercentProgress(String uid, final AchievementProgressCallback callback) {
        if (!mHelper.isSignedIn()) {
            callback.onError(GameServiceError.NOT_AUTHORIZED, "Error: user not authenticated");
            return;
        }

        PlayGames.getAchievementsClient(mContext)
                .load(true)
                .addOnCompleteListener(new RenderingThreadExecutor(), task -> {
                    try {
                        final AchievementBuffer buffer = task.getResult().get();
                        if (buffer != null) {
                            Achievement achievement = null;
                            // Linear search by id; an unknown id reports UNKNOWN instead of
                            // throwing.
                            for (Achievement item : buffer) {
                                if (uid.equals(item.getAchievementId())) {
                                    achievement = item;
                                    break;
                                }
                            }

                            if (achievement == null) {
                                String text = "Could not find achievement with id = " + uid;
                                callback.onError(GameServiceError.UNKNOWN, text);
                            } else {
                                int progress;
                                if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                    // Multiplying before dividing keeps integer precision: 3 * 100
                                    // / 7 = 42, whereas 3 / 7 * 100 would be 0.
                                    progress = achievement.getCurrentSteps() * 100 / achievement.getTotalSteps();
                                } else {
                                    progress = (achievement.getState() != Achievement.STATE_UNLOCKED) ? 0 : 100;
                                }
                                callback.onAchievementPercentProgress(progress);
                            }
                            // Released only after the achievement's values have been read, since
                            // they come from the buffer.
                            buffer.release();
                        } else {
                            callback.onError(GameServiceError.UNKNOWN, "AchievementBuffer is null");
                        }
                    } catch (Exception e) {
                        Log.d("getAchievementsClient", "failed to load achievements: " + e.getMessage());
                        GameServiceError error = errorCodesMapper.map(e);
                        callback.onError(error, e.getMessage());
                    }
                });
    }

    /**
     * Adds steps on top of the current progress rather than setting it; a percentProgress of zero
     * or less is rejected before any load.
     */
    public void increment(String uid, int percentProgress, final GameServicesListener listener) {
        if (!mHelper.isSignedIn()) {
            listener.onFail(GameServiceError.NOT_AUTHORIZED, "Error: user not authenticated");
            return;
        }

        if (percentProgress <= 0) {
            listener.onFail(GameServiceError.INVALID_PARAMETER, "Error: percent should be more than 0");
            return;
        }

        PlayGames.getAchievementsClient(mContext)
                .load(true)
                .addOnCompleteListener(new RenderingThreadExecutor(), task -> {
                    // Declared outside the try so the catch can release a buffer obtained before
                    // the failure.
                    AchievementBuffer buffer = null;
                    try {
                        buffer = task.getResult().get();
                        if (buffer != null) {
                            Achievement achievement = null;
                            for (Achievement item : buffer) {
                                if (uid.equals(item.getAchievementId())) {
                                    achievement = item;
                                    break;
                                }
                            }

                            if (achievement == null) {
                                listener.onFail(GameServiceError.UNKNOWN, "Could not find achievement with id = " + uid);
                            } else {
                                // Converts percent to steps with truncation: 25% of 10 steps gives
                                // 2, and at least one step is used, so 5% of 10 gives 1.
                                int steps = Math.max(1, percentProgress * achievement.getTotalSteps() / 100);
                                // Success is reported whether or not the increment unlocked the
                                // achievement; failures are mapped like load errors.
                                PlayGames.getAchievementsClient(mContext).incrementImmediate(uid, steps)
                                        .addOnSuccessListener(new RenderingThreadExecutor(), unlocked -> listener.onSuccess())
                                        .addOnFailureListener(new RenderingThreadExecutor(), e -> listener.onFail(errorCodesMapper.map(e), e.getMessage()));
                            }

                            // Released right after starting the increment, which uses only uid and
                            // the step count already computed.
                            buffer.release();
                        } else {
                            listener.onFail(GameServiceError.UNKNOWN, "AchievementBuffer is null");
                        }
                    } catch (Exception e) {
                        Log.d("getAchievementsClient", "failed to load achievements: " + e.getMessage());
                        if (buffer != null) {
                            buffer.release();
                        }
                        GameServiceError error = errorCodesMapper.map(e);
                        listener.onFail(error, e.getMessage());
                    }
                });
    }

    /**
     * Reports success as soon as the unlock request is issued; the outcome of the unlock itself is
     * not observed here.
     */
    public void unlock(String uid, final GameServicesListener listener) {
        if (!mHelper.isSignedIn()) {
            listener.onFail(GameServiceError.NOT_AUTHORIZED, "Error: user not authenticated");
            return;
        }

        PlayGames.getAchievementsClient(mContext).unlock(uid);
        listener.onSuccess();
    }
}
