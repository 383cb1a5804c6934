/*
 * Stand-in for play-services-games-v2's AchievementsClient over PlayGames.achievements (empty until
 * a test fills it). Every call needs PlayGames.player, else it fails with SIGN_IN_REQUIRED (unlock
 * is then dropped). Steps stop at the total, which unlocks the achievement; an unknown id fails with
 * Play Games' STATUS_ACHIEVEMENT_UNKNOWN (3001), stepping a standard one with
 * STATUS_ACHIEVEMENT_NOT_INCREMENTAL (3002). Tasks are complete when returned.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class AchievementsClient {
    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.player == null ? PlayGames.signInRequired()
                : Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return PlayGames.player == null ? PlayGames.signInRequired()
                : Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(PlayGames.achievements.values()))));
    }

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        Achievement a = PlayGames.achievements.get(id);
        if (PlayGames.player == null) {
            return PlayGames.signInRequired();
        } else if (a == null || a.getType() != Achievement.TYPE_INCREMENTAL) {
            return Tasks.forException(new ApiException(new Status(a == null ? 3001 : 3002)));
        }
        int steps = Math.min(a.getTotalSteps(), a.getCurrentSteps() + numSteps);
        int state = steps == a.getTotalSteps() ? Achievement.STATE_UNLOCKED : a.getState();
        PlayGames.achievements.put(id, new Achievement(id, a.getType(), state, steps, a.getTotalSteps()));
        return Tasks.forResult(state == Achievement.STATE_UNLOCKED);
    }

    public void unlock(String id) {
        Achievement a = PlayGames.achievements.get(id);
        if (PlayGames.player != null && a != null) {
            PlayGames.achievements.put(id, new Achievement(id, a.getType(), Achievement.STATE_UNLOCKED,
                    a.getType() == Achievement.TYPE_INCREMENTAL ? a.getTotalSteps() : 0, a.getTotalSteps()));
        }
    }
}
