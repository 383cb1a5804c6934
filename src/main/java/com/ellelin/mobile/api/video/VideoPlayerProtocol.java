/*
 * Starts playback with the given settings and reports the outcome to the listener.
 */
package com.ellelin.mobile.api.video;

public interface VideoPlayerProtocol {
  void play(VideoPlayerSettings videoPlayerSettings, VideoPlayerListener videoPlayerListener);
}
