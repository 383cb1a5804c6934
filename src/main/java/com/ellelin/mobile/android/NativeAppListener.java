/*
 * A callback invoked by NativeApp.start after the native start has run.
 */
package com.ellelin.mobile.android;

public interface NativeAppListener {
    void onNativeAppStarted();
}
