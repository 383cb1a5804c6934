/*
 * Callback told whether media volume is on after it changes.
 */
package com.ellelin.mobile.api.device;

public interface MediaVolumeStateListener {
void onMediaVolumeStateChanged(boolean isOn);
}
