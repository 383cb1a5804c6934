package com.ellelin.mobile.api.video;

import android.app.Application;
import android.net.Uri;

import c1.a_2;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import p1.b0;
import p1.u_2;

import u2.v0_2;

import w0.c3_2;
import w0.g3_2;
import w0.r_2;
import w0.z1_2;

import x1.a0;
import x1.q0_2;

/**
 * Wraps one player instance for FullScreenPlayer and fans its events out to Listener objects.
 */
class PlayerController implements g3_2.d_2 {

  private static final Log LOG = AndroidLog.forClass(PlayerController.class);
  /**
   * 20 * 1024 * 1024 = 20,971,520 bytes of HTTP cache.
   */
  private static final long CACHE_SIZE_BYTES = 20*1024*1024L;
  private static final String ERROR_INITIALIZING_DECODER = "error_initializing_decoder";
  private static final String ERROR_NO_DECODER = "error_no_decoder";
  private static final String ERROR_NO_SECURE_DECODER = "error_no_secure_decoder";
  private static final String ERROR_QUERYING_DECODERS = "error_querying_decoders";
  private static final String ERROR_UNKNOWN_SOURCE_TYPE = "error_unknown_source_type";

  /**
   * Shared by every controller. It is built only by the first constructor call, so the cache
   * directory is configured once per process.
   */
  private static OkHttpClient client;
  private final a_2.b_2 mediaDataSourceFactory;
  private final Application application;
  private long positionOnPause;
  private r_2 player;
  private float volumeWhenNotMuted = 0f;
  private boolean isMuted = false;
  private final List<Listener> listenerList = new ArrayList<Listener>();
  private int windowOnPause;

  PlayerController(Application app) {
    application = app;
    if (client == null) {
      initializeHttpClient();
    }

    final String userAgent = v0_2.l0(application, getAppName());
    mediaDataSourceFactory = new a_2.b_2(client).b(userAgent);
  }

  /**
   * Maps a player error to a string code. Codes with detail take the form "code::detail".
   */
  private String dispatchError(c3_2 error) {
    Throwable cause = error.getCause();
    if (cause instanceof u_2.b_2) {
      u_2.b_2 decoderInitializationException = (u_2.b_2) cause;
      if (decoderInitializationException.d == null) {
        if (decoderInitializationException.getCause() instanceof b0.c) {
          return ERROR_QUERYING_DECODERS;
        } else if (decoderInitializationException.c) {
          return ERROR_NO_SECURE_DECODER + "::" + decoderInitializationException.b;
        } else {
          return ERROR_NO_DECODER + "::" + decoderInitializationException.b;
        }
      } else {
          return ERROR_INITIALIZING_DECODER + "::" + decoderInitializationException.d;
      }
    }
    // Used for every cause that is not a u_2.b_2.
    return c3_2.d(error.b);
  }

  private String getAppName() { return application.getApplicationInfo().name; }

  private a0 getHlsMediaSource(Uri uri) {
    return new HlsMediaSource.Factory(mediaDataSourceFactory).b(z1_2.d(uri));
  }

  private a0 getSimpleMediaSource(Uri uri) {
    return new q0_2.b_2(mediaDataSourceFactory).b(
      z1_2.d(uri)
    );
  }

  private void initializeHttpClient() {
    // A dedicated subdirectory under the app cache dir, with its size capped by CACHE_SIZE_BYTES.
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

  /**
   * Creates the player once and afterwards returns the same instance. Playback starts as soon as
   * the media is prepared.
   */
  r_2 initialize() {
    if (player != null) return player;

    player = new r_2.b_2(application).g();

    player.setVideoSurface(null);
    player.setPlayWhenReady(true);
    player.E(this);
    return player;
  }

  boolean isMuted() { return isMuted; }

  /**
   * Keeps the current volume so unmute can restore it instead of a fixed level.
   */
  boolean mute() {
    if (player != null) {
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

  @Override public void onPlayerError(c3_2 error) { onVideoError(dispatchError(error)); }

  @Override public void onRenderedFirstFrame() {onVideoStart(); }

  /**
   * Stores window and position so resume can seek back to the same point.
   */
  public void pause() {
    windowOnPause = player.y();
    positionOnPause = player.getCurrentPosition();
    player.setPlayWhenReady(false);
  }

  /**
   * SIMPLE and HLS build different media sources. An unlisted constant reports
   * ERROR_UNKNOWN_SOURCE_TYPE and leaves the player unprepared.
   */
  void play(Source sourceType, Uri videoUri) {

    a0 mediaSource = null;

    switch (sourceType)
    {
      case SIMPLE:
        mediaSource = getSimpleMediaSource(videoUri);
        break;
      case HLS:
        mediaSource = getHlsMediaSource(videoUri);
        break;
      default:
        onVideoError(ERROR_UNKNOWN_SOURCE_TYPE + "::" + sourceType.name());
    }

    if (mediaSource != null) {
      player.r(mediaSource);
      player.prepare();
    }
  }

  public void release() {
    player.release();
  }

  void removeListener(Listener listener) { listenerList.remove(listener); }

  /**
   * Seeks to the values recorded by pause before playback restarts.
   */
  public void resume() {
    player.seekTo(windowOnPause, positionOnPause);
    player.setPlayWhenReady(true);
  }

  public void stop() {
    player.stop();
  }

  boolean unmute() {
    if (player != null) {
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
