/*
 * Launches the playable ad screen for a URL and turns its activity result into one win, lose or
 * error callback on the stored PlayableListener. The constructor registers a lifecycle listener on
 * the activity. startPlayable stores the callback and starts the screen with REQUEST_CODE, and
 * onActivityResult reads the result extras and hands the callback to the rendering-thread runner.
 * playableListener is the state the two paths share, and each delivery clears it, so a result
 * reaches only the listener from the most recent startPlayable.
 */
package com.ellelin.mobile.api.ad;

import android.content.Intent;

import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.PlayableListener;
import com.ellelin.mobile.plugin.playable.ads.PlayableAdsActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

public class PlayableAdsController {
    private final BaseActivity baseActivity;
    /**
     * Null when no playable is pending; startPlayable sets it and whichever result runnable runs
     * clears it.
     */
    private PlayableListener playableListener;
    /**
     * Listener callbacks run through this runner rather than on the thread that delivers the
     * activity result.
     */
    private final RenderingThreadRunner glThread = new RenderingThreadRunner();

    public PlayableAdsController(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        this.baseActivity.addListener(new ActivityLifecycleListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                // With no pending listener there is nobody to notify, so the result is not handled
                // here.
                if (playableListener == null) {
                    return false;
                }
                // Request code used when starting PlayableAdsActivity
                if (requestCode != PlayableAdsActivity.REQUEST_CODE) {
                    return false;
                }

                String errMsg = null;
                String warnMsg = null;
                int result = PlayableAdsActivity.RESULT_ERROR_CODE;
                // Without an Intent, result stays an error and both messages stay null, so this is
                // reported as an error with the default message.
                if (data != null) {
                    errMsg = data.getStringExtra(PlayableAdsActivity.EXTRA_ERROR_KEY);
                    warnMsg = data.getStringExtra(PlayableAdsActivity.EXTRA_WARNING_KEY);
                    // A missing result extra falls back to the error code. For example, an Intent
                    // carrying only a warning becomes onResultError(null, warning), and the null
                    // error is then replaced by the default message.
                    result = data.getIntExtra(PlayableAdsActivity.EXTRA_CALLBACK_RESULT, PlayableAdsActivity.RESULT_ERROR_CODE);
                }

                switch (result) {
                    case PlayableAdsActivity.RESULT_WIN_CODE:
                        onResultWin(warnMsg);
                        break;
                    case PlayableAdsActivity.RESULT_LOSE_CODE:
                        onResultLose(warnMsg);
                        break;

                    case PlayableAdsActivity.RESULT_ERROR_CODE:
                    default:
                        onResultError(errMsg, warnMsg);
                        break;
                }
                // Returns false on every path, including after a result has been handled.
                return false;
            }

            private void onResultWin(final String warningMessage) {
                glThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (playableListener != null) {
                            playableListener.onWin(warningMessage);
                        }
                        // Cleared even when already null, so a second result for the same launch
                        // finds no listener and stops at the null check above.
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

            private void onResultError(String errorMessage, final String warningMessage) {
                // This makes onError always receive a non-null error text; the warning may still
                // be null.
                if (errorMessage == null) {
                    errorMessage = "Received null error message from PlayableAdsActivity.";
                }

                final String finalErrorMessage = errorMessage;
                glThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (playableListener != null) {
                            playableListener.onError(AdvertisingError.NATIVE_PLAYABLE_ERROR, finalErrorMessage, warningMessage);
                        }
                        playableListener = null;
                    }
                });
            }
        });
    }

    /**
     * The listener is stored before launching so onActivityResult can find it. REQUEST_CODE is the
     * request code checked there.
     */
    public void startPlayable(String url, PlayableListener playableListener) {
        this.playableListener = playableListener;

        Intent intent = new Intent(baseActivity, PlayableAdsActivity.class);
        intent.putExtra(PlayableAdsActivity.EXTRA_URL, url);
        baseActivity.startActivityForResult(intent, PlayableAdsActivity.REQUEST_CODE);
    }

}
