/*
 * An Application that records its start time, publishes itself as a static instance, and owns one
 * AndroidDeviceApi and one CrashHandler. The CrashHandler field installs the crash handler when
 * the object is built, and onCreate then starts the upload of any dump left by an earlier run.
 */
package com.ellelin.mobile.android;

import android.app.Application;

import com.ellelin.mobile.api.device.AndroidDeviceApi;

public class NativeAndroidApplication extends Application {
    private static final Object LOCK = new Object();
    private static NativeAndroidApplication application;

    private final AndroidDeviceApi deviceApi = new AndroidDeviceApi(this);
    private final CrashHandler crashHandler = new CrashHandler(this);

    private long startTime;

    /**
     * Returns null until onCreate has run; the shared lock makes the value written in onCreate
     * visible to other threads.
     */
    public static NativeAndroidApplication getInstance() {
        synchronized (LOCK) {
            return application;
        }
    }

    public CrashHandler getCrashHandler() {
        return crashHandler;
    }

    public AndroidDeviceApi getDeviceApi() {
        return deviceApi;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public void onCreate() {
        startTime = System.currentTimeMillis();
        synchronized (LOCK) {
            application = this;
        }
        super.onCreate();
        crashHandler.checkCrashReport();
    }
}
