/*
 * A static bridge between Android and the native library loaded in the static block. The
 * activity's lifecycle changes and the per-frame callUpdate and callDraw are forwarded to native
 * methods. The timed variants show a toast when a step takes longer than longOperationThreshold.
 * The class also provides file I/O in the app's private storage, sound and music loading,
 * preference lookup, server log uploads and fatal-error reporting. init must run first: it stores
 * the activity, players and preferences in static fields and registers the memory callbacks and
 * the volume receiver that the other methods use.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.keyboard.AndroidSoftKeyboard;
import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;
import com.ellelin.mobile.api.device.VolumeChangesBroadcastReceiver;
import com.ellelin.mobile.sound.Music;
import com.ellelin.mobile.sound.Sound;
import com.ellelin.mobile.utils.JavaSampler;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.StreamUtils;
import com.ellelin.mobile.utils.Toaster;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class NativeApp {
    /**
     * Nanoseconds spent in loadData and saveData since callUpdate last reset it.
     */
    public static long ioDelta;
    /**
     * In milliseconds. It starts at 0, so until it is set any draw or update taking 1 ms or more
     * shows a toast.
     */
    public static long longOperationThreshold;
    /**
     * init replaces it with a Toaster bound to the activity.
     */
    public static Toaster toaster = new Toaster(null);

    private static final AndroidSoftKeyboard SOFT_KEYBOARD = new AndroidSoftKeyboard();
    private static final VolumeChangesBroadcastReceiver VOLUME_CHANGES_BROADCAST_RECEIVER = new VolumeChangesBroadcastReceiver();
    /**
     * Copy-on-write, so listeners can be added or removed while start is iterating over them.
     */
    private static final List<NativeAppListener> NATIVE_APP_LISTENERS = new CopyOnWriteArrayList<>();
    private static final Log LOG = AndroidLog.forClass(NativeApp.class);
    private static final String VIZORNATIVE = "vizornative";
    /**
     * Set in the static block only after the library loads, because getLibraryAbi is native.
     */
    private static final String LIBRARY_ABI;

    private static boolean internetConnectionActive = false;
    /**
     * Set by init; most methods read it directly, so they need init to have run first.
     */
    private static Activity context;
    private static AndroidPreferences preferences;
    private static AndroidSoundPlayer soundPlayer;
    private static AndroidMusicPlayer musicPlayer;
    private static ComponentCallbacks2 componentCallbacks = new ComponentCallbacks2() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void onLowMemory() {
            // This callback is registered in init, so context is already set when it runs.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            LOG.debug("low memory", "Triggered. Avail {}, threshold {}.", memoryInfo.availMem, memoryInfo.threshold);
            // The native onLowMemory is passed to a RenderingThreadRunner instead of being called
            // on this callback's thread.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    NativeApp.onLowMemory();
                }
            });
        }

        @Override
        public void onTrimMemory(int level) {
            // Every trim level, whatever its value, is handled as low memory.
            onLowMemory();
        }
    };

    static {
        // Runs on first use of the class, so the native methods are bound before any of them can
        // be called.
        System.loadLibrary(VIZORNATIVE);
        LIBRARY_ABI = getLibraryAbi();
    }

    public static void addNativeAppListener(NativeAppListener listener) {
        NATIVE_APP_LISTENERS.add(listener);
    }

    /**
     * TimeUnit truncates to whole milliseconds. With a threshold of 16, a 16.9 ms draw counts as
     * 16 and shows no toast, while 35 ms shows "Long (> 16 ms) DRAW takes 35 ms".
     */
    public static void callDraw() {
        long startTime = System.nanoTime();
        onDraw();
        long endTime = System.nanoTime();
        long delta = TimeUnit.NANOSECONDS.toMillis(endTime - startTime);
        if (delta > longOperationThreshold) {
            toaster.toast(Toaster.ToastLevel.long_operation, "Long (> " + longOperationThreshold + " ms) DRAW takes " + delta + " ms");
        }
    }

    public static void callUpdate() {
        // Resetting here makes ioDelta cover the I/O of a single update.
        ioDelta = 0;
        long startTime = System.nanoTime();
        onUpdate();
        long endTime = System.nanoTime();
        long delta = TimeUnit.NANOSECONDS.toMillis(endTime - startTime);
        if (delta > longOperationThreshold) {
            toaster.toast(Toaster.ToastLevel.long_operation, "Long (> " + longOperationThreshold + " ms) UPDATE takes " + delta + " ms");
        }
    }

    public static void draw() {
        onDraw();
    }

    public static void exit() {
        context.finish();
    }

    public static boolean fileExists(String url) {
        return AbstractAndroidContext.fileExists(context, url);
    }

    /**
     * Returns null if the call throws, including when init has not yet set context.
     */
    public static String getApkPath() {
        try {
            return context.getPackageCodePath();
        } catch (Exception e) {
            return null;
        }
    }

    public static AssetManager getAssetManager() {
        try {
            return context.getAssets();
        } catch (Exception e) {
            return null;
        }
    }

    public static AndroidPreferences getPreferences() {
        return preferences;
    }

    private static String getSharedPrefsString(String key, String defValue) {
        // Before init there are no preferences, so the default is returned.
        if (preferences == null) {
            return defValue;
        }
        return preferences.getString(key, defValue);
    }

    public static AndroidSoftKeyboard getSoftKeyboard() {
        return SOFT_KEYBOARD;
    }

    public static VolumeChangesBroadcastReceiver getVolumeChangesBroadcastReceiver() {
        return VOLUME_CHANGES_BROADCAST_RECEIVER;
    }

    /**
     * Stores the context first, because the receiver, the Toaster and the registrations all use
     * it. The receiver is unregistered through a listener when the activity is destroyed.
     */
    public static void init(final BaseActivity context, AndroidPreferences preferences, AndroidSoundPlayer soundPlayer, AndroidMusicPlayer musicPlayer) {
        NativeApp.context = context;
        VOLUME_CHANGES_BROADCAST_RECEIVER.init(context);
        NativeApp.soundPlayer = soundPlayer;
        NativeApp.musicPlayer = musicPlayer;
        NativeApp.preferences = preferences;
        NativeApp.toaster = new Toaster(NativeApp.context);
        context.getApplicationContext().registerComponentCallbacks(componentCallbacks);
        IntentFilter intentFilter = new IntentFilter();
        // A literal action string, since it has no public constant.
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
        context.registerReceiver(VOLUME_CHANGES_BROADCAST_RECEIVER, intentFilter);
        context.addListener(new ActivityLifecycleListener() {
            @Override
            public void onDestroy() {
                context.unregisterReceiver(VOLUME_CHANGES_BROADCAST_RECEIVER);
            }
        });
    }

    public static String libraryAbi() {
        return LIBRARY_ABI;
    }

    /**
     * Any failure, such as openFileInput throwing for a missing file, is logged and gives an empty
     * array instead of null. On success the elapsed nanoseconds are added to ioDelta.
     */
    public static byte[] loadData(String url) {
        try {
            long startTime = System.nanoTime();
            JavaSampler.measure("io");
            FileInputStream in = context.openFileInput(url);
            byte[] bytes = in == null ? null : loadFully(in);
            JavaSampler.finish("io");
            long endTime = System.nanoTime();
            ioDelta += endTime - startTime;
            toaster.toast(Toaster.ToastLevel.io_read, "Read " + url + "takes " + TimeUnit.NANOSECONDS.toMillis(endTime - startTime));
            return bytes;
        } catch (Exception e) {
            LOG.error("IOError load data: " + url, e);
            return new byte[0];
        }
    }

    /**
     * Closes the stream after reading it all.
     */
    private static byte[] loadFully(InputStream stream) throws IOException {
        byte[] bytes = StreamUtils.streamToByteArray(stream);
        StreamUtils.close(stream);
        return bytes;
    }

    public static Music loadMusic(String url) {
        return musicPlayer.loadMusic(url);
    }

    public static Sound loadSound(String url) {
        return soundPlayer.loadSound(url);
    }

    public static native void onCanvasCreated();

    private static native void onDraw();

    public static native void onLowMemory();

    private static native void onPause();

    private static native void onResume();

    private static native void onStart();

    private static native void onStop();

    private static native void onSuspend();

    private static native void onUnpause();

    public static void pause() {
        onPause();
    }

    public static void performGc() {
        long startTime = System.nanoTime();
        callPerformGc();
        long endTime = System.nanoTime();
        long delta = TimeUnit.NANOSECONDS.toMillis(endTime - startTime);
        // Shows a toast whenever GC took at least 1 ms after truncation.
        if (delta > 0) {
            toaster.toast(Toaster.ToastLevel.gc, "GC takes " + delta + " ms");
        }
    }

    private static native void callPerformGc();

    private static native String getLibraryAbi();

    private static native void onUpdate();

    public static void removeFile(String path) {
        AbstractAndroidContext.deleteFile(context, path);
    }

    public static void removeNativeAppListener(NativeAppListener listener) {
        NATIVE_APP_LISTENERS.remove(listener);
    }

    public static void resume() {
        onResume();
    }

    /**
     * Copies srcBytes so the caller may reuse its array after return. The write runs on FILE_IO,
     * so the timing covers only the copy and submission, and write errors are only logged.
     */
    public static void saveData(final String url, final byte[] srcBytes) {
        long startTime = System.nanoTime();
        JavaSampler.measure("io");
        final byte[] bytes = new byte[srcBytes.length];
        System.arraycopy(srcBytes, 0, bytes, 0, srcBytes.length);
        AbstractAndroidContext.FILE_IO.submit(() -> {
            try {
                writeFully(url, bytes);
            } catch (Exception e) {
                LOG.error("IOError save data: " + url, e);
            }
            return null;
        });
        JavaSampler.finish("io");
        long endTime = System.nanoTime();
        toaster.toast(Toaster.ToastLevel.io_write, "Write to" + url + " takes " + TimeUnit.NANOSECONDS.toMillis(endTime - startTime) + "ms");
        ioDelta += endTime - startTime;
    }

    /**
     * Takes the user id from the preferences, or "not registered" before init. If the request
     * cannot be built, the error is logged and the batch is dropped.
     */
    public static void serverLogBatch(byte[] content) {
        String userId;
        ServerCompressedLogRequest logRequest;
        try {
            userId = getSharedPrefsString("USER", "not registered");
            logRequest = new ServerCompressedLogRequest(userId, content);
        } catch (IOException e) {
            LOG.error("Unable to construct ServerCompressedLogRequest", e);
            return;
        }
        logRequest.send();
    }

    /**
     * Needs NativeAndroidApplication.onCreate to have run so getInstance is set; the call ends the
     * process.
     */
    public static void serverLogFatalError(String errorMessage, String errorCause, String stackTrace) {
        NativeAndroidApplication.getInstance().getCrashHandler().onUncaughtException(errorMessage, errorCause, stackTrace);
    }

    /**
     * Native start runs before the listeners are notified.
     */
    public static void start() {
        onStart();
        for (NativeAppListener listener : NATIVE_APP_LISTENERS) {
            listener.onNativeAppStarted();
        }
    }

    public static void stop() {
        onStop();
    }

    public static void suspend() {
        onSuspend();
    }

    public static void unpause() {
        onUnpause();
    }

    public static void update() {
        onUpdate();
    }

    private static void writeFully(String url, byte[] bytes) throws IOException {
        // MODE_PRIVATE overwrites an existing file.
        try (OutputStream out = context.openFileOutput(url, Context.MODE_PRIVATE)) {
            out.write(bytes);
        }
    }
}
