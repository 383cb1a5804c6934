/*
 * If BuildFlags.enableCrashHandler is set, uses reflection to put a HouseCrashHandler into the
 * direct superclass's declared field "crashHandler", then restores the field's accessibility. If
 * any step throws, the exception is caught and startup goes on.
 */
package com.welvarel.meq;

import com.ellelin.mobile.android.HouseCrashHandler;
import com.ellelin.mobile.android.NativeAndroidApplication;

import flags.BuildFlags;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * Custom house android application
 */
public class HouseAndroidApplication extends NativeAndroidApplication {
    @Override
    public void onCreate() {
        if (BuildFlags.enableCrashHandler) {
            try {
                Field crashHandlerField = Objects.requireNonNull(getClass().getSuperclass())
                    .getDeclaredField("crashHandler");
                boolean wasAccessible = crashHandlerField.isAccessible();
                crashHandlerField.setAccessible(true);
                crashHandlerField.set(this, new HouseCrashHandler(this));
                crashHandlerField.setAccessible(wasAccessible);
            } catch (Exception e) {
            }
        }
        // Runs after the field is set, so super.onCreate sees the replaced value if it reads it.
        super.onCreate();
    }
}
