/*
 * Callback that receives a playback outcome and a detail string.
 */
package com.ellelin.mobile.api.video;

public interface VideoPlayerListener {
  void onVideoResult(VideoResult result, String extra);
}
