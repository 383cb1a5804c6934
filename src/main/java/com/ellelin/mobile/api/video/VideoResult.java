/*
 * Playback outcome. resolve accepts either an ordinal or a name, and any unknown name becomes
 * error.
 */
package com.ellelin.mobile.api.video;

public enum VideoResult {
  ok,
  abort,
  error;

  public static VideoResult resolve(int value) {
    return VideoResult.values()[value];
  }
  public static VideoResult resolve(String value) {
    if (value.equals(ok.name())) {
      return ok;
    } else if (value.equals(abort.name())) {
      return abort;
    } else {
      return error;
    }
  }
}
