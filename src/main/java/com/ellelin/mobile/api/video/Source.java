/*
 * Source kinds; resolve maps exactly "HLS" to HLS and any other string, including null, to SIMPLE.
 */
package com.ellelin.mobile.api.video;

public enum Source {
  SIMPLE,
  HLS;

  public static Source resolve(String value) {
    return HLS.name().equals(value) ? HLS : SIMPLE;
  }
}
