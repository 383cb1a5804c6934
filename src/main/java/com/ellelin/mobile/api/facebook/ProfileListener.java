/*
 * Notified with no arguments whenever the profile changes.
 */
package com.ellelin.mobile.api.facebook;

public interface ProfileListener {
  void onChanged();
}
