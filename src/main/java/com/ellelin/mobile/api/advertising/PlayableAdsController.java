/*
 * Launches PlayableAdsActivity for a URL and turns its activity result into a single win, lose or
 * error call on a PlayableListener. The constructor registers a lifecycle listener on the
 * BaseActivity that matches the request code used by startPlayable. It reads the result, error and
 * warning extras and posts the matching callback to the rendering thread. The playableListener
 * field is the shared state: startPlayable sets it, and each posted callback clears it after
 * firing.
 */
package com.ellelin.mobile.api.advertising;

import android.content.Intent;

import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

public class PlayableAdsController {

    private final RenderingThreadRunner glThread = new RenderingThreadRunner();
    private final BaseActivity baseActivity;
    private PlayableListener playableListener;

    public PlayableAdsController(final BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        baseActivity.addListener(new ActivityLifecycleListener() {

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, final Intent data) {
                // With no pending listener, every activity result is ignored, including one for
                // the playable request code.
                if (playableListener != null) {
                    // Matches the request code passed to startActivityForResult in startPlayable,
                    // so results from other activities are skipped.
                    if (requestCode == 0xBEEF) {
                        String errorMessage = null;
                        String warningMessage = null;
                        // 0 = win, 1 = lose, anything else = error
                        int result = 2;
                        // When data is null, result stays 2, so the error branch runs with both
                        // messages null and onResultError substitutes its default text.
                        if (data != null) {
                            errorMessage = data.getStringExtra("err_key");
                            warningMessage = data.getStringExtra("warn_key");
                            // A result Intent without a "result" extra also keeps 2 and is
                            // reported as an error.
                            result = data.getIntExtra("result", result);
                        }
                        switch (result) {
                            case 0:
                                onResultWin(warningMessage);
                                break;
                            case 1:
                                onResultLose(warningMessage);
                                break;
                            default:
                                onResultError(errorMessage, warningMessage);
                                break;
                        }
                    }
                }
                return false;
            }

            private void onResultError(final String message, final String warningMessage) {
                final String finalErrorMessage;
                if (message == null) {
                    finalErrorMessage = "Received null error message from PlayableAdsActivity.";
                } else {
                    finalErrorMessage = message;
                }
                // Runs on the rendering thread, so the listener is checked again there because it
                // may have been cleared or replaced since the result arrived.
                glThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (playableListener != null) {
                            playableListener.onError(AdvertisingError.NATIVE_PLAYABLE_ERROR, finalErrorMessage, warningMessage);
                        }
                        // Cleared after dispatch so each startPlayable gets at most one outcome; a
                        // later result for the same request code finds no listener and is ignored.
                        playableListener = null;
                    }
                });
            }

            private void onResultLose(final String warningMessage) {
                glThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (playableListener != null) {
                            playableListener.onLose(warningMessage);
                        }
                        playableListener = null;
                    }
                });
            }

            private void onResultWin(final String warningMessage) {
                glThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (playableListener != null) {
                            playableListener.onWin(warningMessage);
                        }
                        playableListener = null;
                    }
                });
            }
        });
    }

    public void startPlayable(String url, PlayableListener playableListener) {
        // Stored before the activity starts so the result handler can find it; calling again
        // before a result arrives replaces the earlier listener, and that listener never hears
        // back.
        this.playableListener = playableListener;
        Intent intent = new Intent(baseActivity, PlayableAdsActivity.class);
        intent.putExtra("url", url);
        baseActivity.startActivityForResult(intent, 0xBEEF);
    }
}
