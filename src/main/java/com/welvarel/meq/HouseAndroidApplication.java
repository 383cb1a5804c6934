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
                // Replaces the superclass's crashHandler field before super.onCreate(). Any
                // failure, such as a missing field, is swallowed and the existing handler stays.
                Field headerField = Objects.requireNonNull(getClass().getSuperclass())
                    .getDeclaredField("crashHandler");
                boolean access = headerField.isAccessible();
                headerField.setAccessible(true);
                headerField.set(this, new HouseCrashHandler(this));
                // Restores the field's previous accessibility.
                headerField.setAccessible(access);
            } catch (Exception e) {
            }
        }
        // Runs after the swap, so the base onCreate already finds the replacement handler in the
        // field.
        super.onCreate();
    }
}
