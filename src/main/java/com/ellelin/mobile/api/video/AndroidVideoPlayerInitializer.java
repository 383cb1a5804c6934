/*
 * Registers a supplier so each AndroidVideoPlayerProtocol.link call builds a new
 * AndroidVideoPlayer bound to this activity.
 */
package com.ellelin.mobile.api.video;

import com.ellelin.mobile.android.BaseActivity;

public class AndroidVideoPlayerInitializer {
  private AndroidVideoPlayerInitializer() {
  }

  public static void init(BaseActivity activity) {
    AndroidVideoPlayerProtocol.initialize(new AndroidVideoPlayerProtocol.Supplier() {
      @Override
      public VideoPlayerProtocol get() {
        return new AndroidVideoPlayer(activity);
      }
    });
  }
}
