/*
 * Wraps the Play Games leaderboards client to show a leaderboard, read the player's score and
 * submit a score. Each entry point first checks the helper's cached sign-in flag, so a call made
 * before sign-in completes either does nothing (display) or fails with NOT_AUTHORIZED. Score reads
 * deliver results and errors through a new RenderingThreadExecutor, and errors are converted by
 * the shared GoogleErrorCodesMapper.
 */
package com.ellelin.mobile.api.social;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ellelin.mobile.utils.RenderingThreadExecutor;

final class Leaderboards {
    /**
     * Request code for the leaderboard screen; no result for it is handled here.
     */
    private static final int LEADERBOARDS_REQUEST_CODE = 5;
    private final Activity mContext;
    private final GooglePlayServicesHelper mHelper;
    private final GoogleErrorCodesMapper errorCodesMapper;

    public Leaderboards(@NonNull Activity context, @NonNull GooglePlayServicesHelper helper, @NonNull GoogleErrorCodesMapper errorCodesMapper) {
        mContext = context;
        mHelper = helper;
        this.errorCodesMapper = errorCodesMapper;
    }

    public void display(String leaderboardId) {
        // When the state is not signed in, the call returns silently and nothing is shown.
        if (mHelper.isSignedIn()) {
            PlayGames.getLeaderboardsClient(mContext)
                    .getLeaderboardIntent(leaderboardId)
                    .addOnSuccessListener(intent -> {
                        if (intent != null)
                            mContext.startActivityForResult(intent, LEADERBOARDS_REQUEST_CODE);
                    });
        }
    }

    public void getProgress(String leaderboardId, LeaderboardProgressCallback callback) {
        if (!mHelper.isSignedIn()) {
            callback.onProgressReceiveError(GameServiceError.NOT_AUTHORIZED, "Error: user not authenticated");
            return;
        }

        LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(mContext);
        // Reads the player's all-time score in the public collection and reports it as an int
        // progress value.
        leaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(new RenderingThreadExecutor(), new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        // A null result and a null score both report UNKNOWN rather than a zero
                        // score.
                        if (leaderboardScoreAnnotatedData == null) {
                            callback.onProgressReceiveError(GameServiceError.UNKNOWN, "Leaderboard getProgress error: leaderboardScoreAnnotatedData is null");
                            return;
                        }
                        LeaderboardScore score = leaderboardScoreAnnotatedData.get();
                        if (score != null)
                            callback.onProgressReceiveSuccess((int) score.getRawScore());
                        else
                            callback.onProgressReceiveError(GameServiceError.UNKNOWN, "Leaderboard getProgress error: data is null");
                    }
                })
                .addOnFailureListener(new RenderingThreadExecutor(), e -> callback.onProgressReceiveError(errorCodesMapper.map(e), e.getMessage()));
    }

    public void submitScore(String leaderboardId, int score, GameServicesListener listener) {
        if (!mHelper.isSignedIn()) {
            listener.onFail(GameServiceError.NOT_AUTHORIZED, "Error: user not authenticated");
            return;
        }
        // Only positive scores are sent; for example, 0 or -5 fail with INVALID_PARAMETER and
        // nothing is submitted.
        if (score <= 0) {
            listener.onFail(GameServiceError.INVALID_PARAMETER, "Error: score should be more than 0");
            return;
        }
        // This submitScore overload returns nothing to wait on, so onSuccess only means the score
        // was handed to the client.
        PlayGames.getLeaderboardsClient(mContext)
                .submitScore(leaderboardId, score);
        listener.onSuccess();
    }
}
