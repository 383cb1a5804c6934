/*
 * Where the app package is installed: internal storage or SD card storage.
 */
package com.ellelin.mobile.api.system;

public enum InstallLocation {
    INTERNAL_STORAGE,
    SDCARD_STORAGE,
}
