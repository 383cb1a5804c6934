/*
 * Wraps an ExoPlayer that loads media over a shared OkHttp client with a disk cache. It builds
 * either a progressive source or an HLS source from a Source value and reports start, end and
 * error to registered listeners. initialize must come before play, pause, resume, stop and
 * release, because those methods use the player field without a null check. pause saves the media
 * item index and position so resume can seek back to them, and mute saves the volume so unmute can
 * restore it. Player errors become strings: decoder failures give a code plus "::" and a mime type
 * or codec info, and other errors give the player's error code name.
 */
package com.ellelin.mobile.api.video;

import android.app.Application;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.util.Util;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

class PlayerController implements Player.Listener {

  private static final Log LOG = AndroidLog.forClass(PlayerController.class);
  /**
   * 20 * 1024 * 1024 = 20,971,520 bytes of disk cache.
   */
  private static final long CACHE_SIZE_BYTES = 20*1024*1024L;
  private static final String ERROR_INITIALIZING_DECODER = "error_initializing_decoder";
  private static final String ERROR_NO_DECODER = "error_no_decoder";
  private static final String ERROR_NO_SECURE_DECODER = "error_no_secure_decoder";
  private static final String ERROR_QUERYING_DECODERS = "error_querying_decoders";
  private static final String ERROR_UNKNOWN_SOURCE_TYPE = "error_unknown_source_type";

  /**
   * Static, so every controller shares one client and one cache directory; the first controller to
   * be constructed creates it.
   */
  private static OkHttpClient client;
  private final OkHttpDataSource.Factory mediaDataSourceFactory;
  private final Application application;
  private long positionOnPause;
  private ExoPlayer player;
  private float volumeWhenNotMuted = 0f;
  private boolean isMuted = false;
  private final List<Listener> listenerList = new ArrayList<Listener>();
  private int windowOnPause;

  PlayerController(Application app) {
    application = app;
    if (client == null) {
      initializeHttpClient();
    }

    // The user agent is built from the app's display label.
    final String userAgent = Util.getUserAgent(application, getAppName());
    mediaDataSourceFactory = new OkHttpDataSource.Factory(client).setUserAgent(userAgent);
  }

  private String dispatchError(PlaybackException error) {
    Throwable cause = error.getCause();
    if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
      MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
          (MediaCodecRenderer.DecoderInitializationException) cause;
      // A null codecInfo means no decoder was selected. A failed decoder query gives
      // error_querying_decoders; otherwise the result is a missing secure or plain decoder plus
      // the mime type, for example "error_no_decoder::video/avc".
      if (decoderInitializationException.codecInfo == null) {
        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
          return ERROR_QUERYING_DECODERS;
        } else if (decoderInitializationException.secureDecoderRequired) {
          return ERROR_NO_SECURE_DECODER + "::" + decoderInitializationException.mimeType;
        } else {
          return ERROR_NO_DECODER + "::" + decoderInitializationException.mimeType;
        }
      } else {
          // A decoder was found but could not be initialized, so its codec info is appended.
          return ERROR_INITIALIZING_DECODER + "::" + decoderInitializationException.codecInfo;
      }
    }
    // Used for every cause that is not a DecoderInitializationException.
    return PlaybackException.getErrorCodeName(error.errorCode);
  }

  private String getAppName() { return application.getApplicationInfo().loadLabel(application.getPackageManager()).toString(); }

  private MediaSource getHlsMediaSource(Uri uri) {
    return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
  }

  private MediaSource getSimpleMediaSource(Uri uri) {
    return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(
      MediaItem.fromUri(uri)
    );
  }

  private void initializeHttpClient() {
    final File cacheDir = new File(application.getCacheDir(), "ellelin-video-player-cache");
    LOG.debug("Init okHttpClient with cache dir: " + cacheDir.getAbsolutePath());
    client = new OkHttpClient.Builder()
      .cache(new Cache(cacheDir, CACHE_SIZE_BYTES))
      .build();
  }

  private void onVideoEnded() {
    for (Listener listener : listenerList) {
      listener.onVideoEnd();
    }
  }

  private void onVideoError(final String error) {
    for (Listener listener : listenerList) {
      listener.onVideoError(error);
    }
  }

  private void onVideoStart() {
    for (Listener listener : listenerList) {
      listener.onVideoStart();
    }
  }

  void addListener(Listener listener) { listenerList.add(listener); }

  ExoPlayer initialize() {
    // Repeated calls return the same player.
    if (player != null) return player;

    player = new ExoPlayer.Builder(application).build();

    player.setVideoSurface(null);
    // Playback starts by itself once prepare has finished.
    player.setPlayWhenReady(true);
    // Registers this controller so the player's state, error and first-frame callbacks reach the
    // listeners.
    player.addListener(this);
    return player;
  }

  boolean isMuted() { return isMuted; }

  boolean mute() {
    if (player != null) {
      // Saves the current volume before zeroing it. Returns false when there is no player yet, and
      // the caller then leaves the icon unchanged.
      volumeWhenNotMuted = player.getVolume();
      player.setVolume(0);
      isMuted = true;
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onPlaybackStateChanged(int playbackState) {
    // 4 is the player's "ended" state
    if (playbackState == 4) {
      onVideoEnded();
    }
  }

  @Override public void onPlayerError(PlaybackException error) { onVideoError(dispatchError(error)); }

  @Override public void onRenderedFirstFrame() {onVideoStart(); }

  public void pause() {
    // Saved for resume's seekTo.
    windowOnPause = player.getCurrentMediaItemIndex();
    positionOnPause = player.getCurrentPosition();
    player.setPlayWhenReady(false);
  }

  void play(Source sourceType, Uri videoUri) {

    MediaSource mediaSource = null;

    switch (sourceType)
    {
      case SIMPLE:
        mediaSource = getSimpleMediaSource(videoUri);
        break;
      case HLS:
        mediaSource = getHlsMediaSource(videoUri);
        break;
      default:
        // Any other Source value reports an error to the listeners, and mediaSource stays null so
        // nothing is prepared.
        onVideoError(ERROR_UNKNOWN_SOURCE_TYPE + "::" + sourceType.name());
    }

    if (mediaSource != null) {
      player.setMediaSource(mediaSource);
      player.prepare();
    }
  }

  public void release() {
    player.release();
  }

  void removeListener(Listener listener) { listenerList.remove(listener); }

  public void resume() {
    // If pause never ran, both saved values are 0, so this seeks to the start of the first item.
    player.seekTo(windowOnPause, positionOnPause);
    player.setPlayWhenReady(true);
  }

  public void stop() {
    player.stop();
  }

  boolean unmute() {
    if (player != null) {
      // Restores the volume saved by the last mute call.
      player.setVolume(volumeWhenNotMuted);
      isMuted = false;
      return true;
    } else {
      return false;
    }
  }

  interface Listener {
    void onVideoEnd();
    void onVideoError(String error);
    void onVideoStart();
  }
}
