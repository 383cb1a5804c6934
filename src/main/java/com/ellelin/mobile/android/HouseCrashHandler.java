/*
 * A CrashHandler variant that stores and sends nothing: it skips the pending-dump upload, and both
 * crash paths only log and kill the process, with no dump and no call to the previous handler.
 */
package com.ellelin.mobile.android;

import com.ellelin.mobile.AndroidLog;

public class HouseCrashHandler extends CrashHandler {

    private static final Log LOG = AndroidLog.forClass(HouseCrashHandler.class);

    public HouseCrashHandler(NativeAndroidApplication app) {
        // The super constructor still installs this object as the default uncaught-exception
        // handler.
        super(app);
    }

    @Override
    void checkCrashReport() {
        LOG.info("Skip crash report check.");
    }

    @Override
    void onUncaughtException(String reason, String message, String stackTrace) {
        LOG.error("{}: {}", new Object[]{reason, message});
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String reason = "Uncaught " + ex.getClass().getName();
        LOG.error(reason, ex);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
