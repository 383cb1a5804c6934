/*
 * Sits between AndroidVideoPlayer and FullScreenPlayer. It launches the player for a result,
 * copying the URI, source type and three flags from its own intent. When the player returns
 * RESULT_OK, it passes the result and extra to AndroidVideoPlayer.videoResult, then finishes.
 */
package com.ellelin.mobile.api.video;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ellelin.mobile.android.Utils;

public class VideoProxyActivity extends AppCompatActivity {

  private static final int VIDEO_REQUEST = 1;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other request code or result code skips the listener, so the caller gets no result.
    if (requestCode == VIDEO_REQUEST && resultCode == RESULT_OK) {
      AndroidVideoPlayer.videoResult(
        data.getStringExtra(FullScreenPlayer.VIDEO_RESULT),
        data.getStringExtra(FullScreenPlayer.VIDEO_RESULT_EXTRA)
      );
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
    // Finishes in both branches, so this proxy never stays on screen after the player returns.
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Utils.setImmersiveStickyWithHiddenSystemBars(this);

    final Intent intent = new Intent(this, FullScreenPlayer.class);
    intent.putExtra(FullScreenPlayer.VIDEO_URI, getIntent().getStringExtra(FullScreenPlayer.VIDEO_URI));
    intent.putExtra(FullScreenPlayer.SOURCE_TYPE, getIntent().getStringExtra(FullScreenPlayer.SOURCE_TYPE));
    intent.putExtra(FullScreenPlayer.AUTO_CLOSE, getIntent().getBooleanExtra(FullScreenPlayer.AUTO_CLOSE, false));
    // Defaults to false here, while FullScreenPlayer's own default is true; AndroidVideoPlayer
    // always sets these extras.
    intent.putExtra(FullScreenPlayer.CLOSE_BUTTON_VISIBLE, getIntent().getBooleanExtra(FullScreenPlayer.CLOSE_BUTTON_VISIBLE, false));
    intent.putExtra(FullScreenPlayer.MUTE_BUTTON_VISIBLE, getIntent().getBooleanExtra(FullScreenPlayer.MUTE_BUTTON_VISIBLE, false));

    // Launches only on first creation, so a recreated proxy does not start a second player.
    if (savedInstanceState == null) startActivityForResult(intent, VIDEO_REQUEST);
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) Utils.setImmersiveStickyWithHiddenSystemBars(this);
  }
}
