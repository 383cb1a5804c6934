/*
 * Runs full-screen playback through a PlayerController and reports the outcome to the launching
 * activity. The video URI, source type and UI flags are read from intent extras in onCreate. The
 * player is set up in onStart, paused and resumed along with the activity, and released in
 * onDestroy. The result starts as abort, changes to ok when the video ends and to error on a
 * player error. Every exit path goes through doFinish, which puts VIDEO_RESULT and
 * VIDEO_RESULT_EXTRA on the returned intent.
 */
package com.ellelin.mobile.api.video;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.Utils;

public class FullScreenPlayer extends AppCompatActivity implements PlayerController.Listener {

  private static final Log LOG = AndroidLog.forClass(FullScreenPlayer.class);
  public static final String VIDEO_URI = extraKey("videoUri");
  public static final String SOURCE_TYPE = extraKey("sourceType");
  public static final String VIDEO_RESULT = extraKey("videoResult");
  public static final String VIDEO_RESULT_EXTRA = extraKey("videoResultExtra");
  public static final String AUTO_CLOSE = extraKey("autoClose");
  public static final String CLOSE_BUTTON_VISIBLE = extraKey("closeButtonVisible");
  public static final String MUTE_BUTTON_VISIBLE = extraKey("muteButtonVisible");

  private Uri videoUri;
  private PlayerController controller;
  private StyledPlayerView playerView;
  private Source sourceType = Source.SIMPLE;
  private Button toggleSoundButton;
  private boolean closeButtonVisible;
  private boolean muteButtonVisible;
  private boolean autoClose;
  /**
   * Starts as abort, so closing or pressing back before the video ends reports abort.
   */
  private VideoResult result = VideoResult.abort;
  private String extra;

  private void doFinish() {
    LOG.debug("doFinish");
    final Intent intent = new Intent();
    intent.putExtra(VIDEO_RESULT, result.name());
    intent.putExtra(VIDEO_RESULT_EXTRA, extra);
    // Always sets RESULT_OK so VideoProxyActivity forwards the intent; the real outcome is carried
    // in the VIDEO_RESULT extra.
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Prefixes with the package name, for example "com.ellelin.mobile.api.video.videoUri".
   */
  private static String extraKey(String name) {
    return FullScreenPlayer.class.getPackage().getName() + "." + name;
  }

  private void initializePlayer() {
    // controller.initialize returns the existing player when there is one, so a repeated onStart
    // does not create a second player.
    playerView.setPlayer(controller.initialize());
    if (videoUri != null) {
      controller.play(sourceType, videoUri);
    }
  }

  private void releasePlayer() {
    if (controller != null) {
      // The listener is removed first, so this activity gets no more controller callbacks once
      // teardown starts.
      controller.removeListener(this);
      controller.stop();
      controller.release();
    }
  }

  private void setToggleSoundButtonBackground(boolean isMuted) {
    int resId;

    if (isMuted) {
      resId = R.drawable.ic_muted;
    } else {
      resId = R.drawable.ic_unmuted;
    }
    toggleSoundButton.setBackgroundResource(resId);
  }

  @Override public void onBackPressed() {
    doFinish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Utils.setImmersiveStickyWithHiddenSystemBars(this);

    final Intent intent = getIntent();
    videoUri = Uri.parse(intent.getStringExtra(VIDEO_URI));
    // Any value other than "HLS", including a missing extra, gives SIMPLE.
    sourceType = Source.resolve(intent.getStringExtra(SOURCE_TYPE));
    autoClose = intent.getBooleanExtra(AUTO_CLOSE, false);
    // Both buttons default to visible here if the extra is missing.
    closeButtonVisible = intent.getBooleanExtra(CLOSE_BUTTON_VISIBLE, true);
    muteButtonVisible = intent.getBooleanExtra(MUTE_BUTTON_VISIBLE, true);

    if (controller == null) {
      controller = new PlayerController(getApplication());
      controller.addListener(this);
    }

    setContentView(R.layout.activity_fullscreen_player);
    playerView = findViewById(R.id.video_player);

    final Button closeButton = findViewById(R.id.close_button);
    if (closeButtonVisible) {
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          doFinish();
        }
      });
    }
    // INVISIBLE hides the button but keeps its space in the layout.
    closeButton.setVisibility(closeButtonVisible ? View.VISIBLE : View.INVISIBLE);

    toggleSoundButton = findViewById(R.id.toggle_sound_button);
    toggleSoundButton.setVisibility(muteButtonVisible ? View.VISIBLE : View.INVISIBLE);
    if (muteButtonVisible) {
      setToggleSoundButtonBackground(controller.isMuted());
      toggleSoundButton.setOnClickListener(v -> {
          // Calls unmute when muted and mute otherwise. The icon is redrawn only when that call
          // returns true, which requires a player to exist.
          if (controller.isMuted() ?
                  controller.unmute() : controller.mute())
            setToggleSoundButtonBackground(controller.isMuted());
      });
    }

    playerView.requestFocus();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    releasePlayer();
  }

  @Override public void onPause() {
    super.onPause();

    if (controller != null) {
      controller.pause();
    }
  }

  @Override public void onRequestPermissionsResult(
      int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only the first grant result is checked.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      initializePlayer();
    } else {
      onVideoError("No permissions");
      finish();
    }
  }

  @Override public void onResume() {
    super.onResume();

    if (controller != null) {
      controller.resume();
    }
  }

  @Override public void onStart() {
    super.onStart();
    initializePlayer();
  }

  @Override public void onVideoEnd() {
    LOG.debug("onVideoEnd");
    result = VideoResult.ok;
    // Without autoClose, the ok result is kept and reported when the user closes the player.
    if (autoClose) doFinish();
  }

  @Override public void onVideoError(String extra) {
    LOG.debug("onVideoError error: {}", extra);
    result = VideoResult.error;
    this.extra = extra;
    doFinish();
  }

  @Override public void onVideoStart() {
    LOG.debug("onVideoStart");
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Restores immersive mode each time the window gets focus back.
    if (hasFocus) Utils.setImmersiveStickyWithHiddenSystemBars(this);
  }
}
