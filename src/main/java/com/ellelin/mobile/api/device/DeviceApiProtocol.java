/*
 * Declares the device operations that AndroidDeviceApiProtocol exposes to native code by handle:
 * app and device identity, locale and time zone, a string info map, display metrics, media volume
 * state with add and remove listener pairs, and exit.
 */
package com.ellelin.mobile.api.device;

import java.util.Map;

public interface DeviceApiProtocol {
public void addDisplayMetricsChangedListener(DisplayMetricsChangedListener listener);

public void addMediaVolumeStateListener(MediaVolumeStateListener listener);

public void exit();

public String getABI();

public String getAppVersion();

public String getDefaultLanguage();

public String getDeviceId();

public DisplayMetricsData getDisplayMetricsData();

public String getInfo(String key, String defaultValue);

public Map<String, String> getInfo();

public String getLocale();

public String getTimeZone();

public int getTimeZoneRawOffset();

public boolean isMediaVolumeListenerAvailable();

public boolean isMediaVolumeOn();

public void removeDisplayMetricsChangedListener(DisplayMetricsChangedListener listener);

public void removeMediaVolumeStateListener(MediaVolumeStateListener listener);
}
