/*
 * Starts full-screen playback by launching VideoProxyActivity with the settings copied into intent
 * extras, and relays the finished result to the listener from the latest play call. Activity and
 * listener are static fields, so the latest constructor call and the latest play call apply to
 * every instance. VideoProxyActivity calls videoResult when the player activity returns.
 */
package com.ellelin.mobile.api.video;

import android.app.Activity;
import android.content.Intent;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.Log;

public class AndroidVideoPlayer implements VideoPlayerProtocol {
  private static Activity activity;
  private static VideoPlayerListener videoPlayerListener;
  private static final Log LOG = AndroidLog.forClass(AndroidVideoPlayer.class);

  public AndroidVideoPlayer(Activity activity) {
    LOG.debug("Initialized");
    AndroidVideoPlayer.activity = activity;
  }

  static Activity activity() {
    // Uses the context from AndroidModules when no activity was passed to the constructor.
    return activity != null ? activity : AndroidModules.getContext();
  }

  static void videoResult(String result, String extra) {
    if (videoPlayerListener != null) {
      // The result string becomes a VideoResult by name: "ok" or "abort" map directly, and any
      // other string maps to error.
      videoPlayerListener.onVideoResult(VideoResult.resolve(result), extra);
    }
  }

  @Override
  public void play(final VideoPlayerSettings settings, VideoPlayerListener videoPlayerListener) {
    // Overwrites the listener from any earlier call, so only the latest caller is notified.
    AndroidVideoPlayer.videoPlayerListener = videoPlayerListener;

    LOG.debug("Will play {} video from {}", settings.getSource(), settings.getUri());

    final Intent intent = new Intent(activity(), VideoProxyActivity.class);
    intent.putExtra(FullScreenPlayer.VIDEO_URI, settings.getUri());
    intent.putExtra(FullScreenPlayer.SOURCE_TYPE, settings.getSource().name());
    intent.putExtra(FullScreenPlayer.AUTO_CLOSE, settings.getAutoClose());
    intent.putExtra(FullScreenPlayer.CLOSE_BUTTON_VISIBLE, settings.getShowCloseButton());
    intent.putExtra(FullScreenPlayer.MUTE_BUTTON_VISIBLE, settings.getShowMuteButton());
    activity().startActivity(intent);
  }
}
