package com.ellelin.mobile.api.ad;

import android.content.Intent;

import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.PlayableListener;
import com.ellelin.mobile.plugin.playable.ads.PlayableAdsActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

/**
 * Launches PlayableAdsActivity and routes its result to the single pending PlayableListener.
 * Calling startPlayable again replaces any listener still waiting.
 */
public class PlayableAdsController {
    private final BaseActivity baseActivity;
    private PlayableListener playableListener;
    private final RenderingThreadRunner glThread = new RenderingThreadRunner();

    public PlayableAdsController(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        this.baseActivity.addListener(new ActivityLifecycleListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                // With no pending listener, results are ignored.
                if (playableListener == null) {
                    return false;
                }
                // Request code used when starting PlayableAdsActivity
                if (requestCode != 48879) {
                    return false;
                }

                String errMsg = null;
                String warnMsg = null;
                // 0 = won, 1 = lost, 2 = error
                int result = 2;
                // Without an Intent, result stays 2 and both messages stay null, so this is
                // reported as an error with the default message.
                if (data != null) {
                    errMsg = data.getStringExtra("err_key");
                    warnMsg = data.getStringExtra("warn_key");
                    result = data.getIntExtra("result", 2);
                }

                // Unknown result codes fall through to the error path.
                switch (result) {
                    case 0:
                        onResultWin(warnMsg);
                        break;
                    case 1:
                        onResultLose(warnMsg);
                        break;

                    case 2:
                    default:
                        onResultError(errMsg, warnMsg);
                        break;
                }
                return false;
            }

            private void onResultWin(final String warningMessage) {
                // Listener callbacks run on the rendering thread. The listener is cleared there
                // after firing, so each start gets at most one outcome.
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
                // Substitute a fixed text so onError never receives a null error message; the
                // warning may still be null.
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
     * The listener is stored before launching so onActivityResult can find it. 48879 must match
     * the request code checked there.
     */
    public void startPlayable(String url, PlayableListener playableListener) {
        this.playableListener = playableListener;

        Intent intent = new Intent(baseActivity, PlayableAdsActivity.class);
        intent.putExtra("url", url);
        baseActivity.startActivityForResult(intent, 48879);
    }

}
