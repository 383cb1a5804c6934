/*
 * Gathers facts about the app, device and runtime into a string map keyed by dotted names. The
 * public methods return it either as a flat key/value array or one value at a time. Both go
 * through systemInfo. On its first call, systemInfo fills a cached map with values fixed for the
 * process, such as build, package, screen and total RAM. On every call it then overwrites the
 * changing values: SIM country, uptime, locale, battery, headset, available RAM and charging. The
 * constructor needs an Activity because display metrics come from its window manager.
 */
package com.ellelin.mobile.android.device;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.android.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provider to form information about current environment, application and device.
 */
public class DeviceInfoProvider {

    private final Log log = AndroidLog.forClass(this.getClass());
    private final Activity context;
    /**
     * Stays null until the first systemInfo call. Later calls mutate and return this same
     * instance.
     */
    private Map<String, String> info;

    public DeviceInfoProvider(Activity context) {
        this.context = context;
    }

    /**
     * Null values are dropped rather than stored. A refreshed key whose lookup now gives null
     * therefore keeps its earlier value, and a key never set stays absent.
     */
    private void putSafe(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * Returns null when the package manager cannot resolve the app's own package. systemInfo then
     * leaves out both version keys.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        Application application = context.getApplication();
        String packageName = application.getPackageName();

        try {
            pi = application.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            log.error("Package Info not found in system for package with name {}", new Object[]{packageName});
        }

        return pi;
    }

    private String getCPUAbi() {
        String abi;
        // From Lollipop on, the first entry of SUPPORTED_ABIS is the device's most preferred ABI.
        // Older releases expose only CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abi = Build.SUPPORTED_ABIS[0];
        } else {
            abi = Build.CPU_ABI;
        }
        return abi;
    }

    private MemoryInfo getMemoryInfo() {
        MemoryInfo memInfo = new MemoryInfo();

        // If the activity service is unavailable, the MemoryInfo is returned unfilled, so the RAM
        // fields hold their default zeros.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(memInfo);
        }

        return memInfo;
    }

    private String getSimCountryISO() {
        String simCountryISO = null;

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Stays null when no telephony service exists. putSafe then skips the key.
        if (manager != null) {
            simCountryISO = manager.getSimCountryIso();
        }

        return simCountryISO;
    }

    private Intent getBatteryIntent() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing and just returns the current sticky battery
        // intent. Tiramisu and later use the overload that takes an export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(null, ifilter, Context.RECEIVER_EXPORTED);
        } else {
            return context.registerReceiver(null, ifilter);
        }
    }

    private float getBatteryLevel() {
        Intent batteryStatus = getBatteryIntent();

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Float division turns level/scale into a fraction, which is then scaled to a percentage.
        // For example, level 45 and scale 50 give 0.9, which returns 90.0.
        float batteryPct = level / (float) scale;
        return batteryPct * 100;
    }

    private boolean isCharging() {
        boolean isCharging = false;

        Intent batteryStatus = getBatteryIntent();

        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // EXTRA_PLUGGED is a positive plug type while a power source is connected and 0 on
        // battery. The -1 default for a missing extra also counts as not charging.
        isCharging = chargePlug > 0;

        return isCharging;
    }

    private boolean isHeadsetOn() {
        boolean isHeadsetOn = false;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return false;
        }
        // Without MODIFY_AUDIO_SETTINGS the method reports false without querying audio state.
        if (context.checkCallingOrSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            log.info("No MODIFY_AUDIO_SETTING permission. isHeadSetOn() will always return false");
            return false;
        }
        // Before M, the older AudioManager flags are checked. From M on, the output devices are
        // listed and the loop stops at the first wired or Bluetooth headset type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isHeadsetOn = audio.isWiredHeadsetOn() || audio.isBluetoothScoOn() || audio.isBluetoothA2dpOn();
        } else {
            AudioDeviceInfo[] deviceInfo = audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : deviceInfo) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    isHeadsetOn = true;
                    break;
                }
            }
        }

        return isHeadsetOn;
    }

    private Map<String, String> systemInfo() {
        // The block below runs only once per instance. Values read here are never refreshed
        // afterwards.
        if (info == null) {
            PackageInfo pi = getPackageInfo();
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = context.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);

            boolean isAppRunningOnChromebook = Utils.isAppRunningOnChromebook(context);
            boolean isAppRunningOnGPG = Utils.isAppRunningOnGPG(context);
            info = new HashMap<>();

            if (pi != null) {
                putSafe(info, "android.version.name", pi.versionName);
                putSafe(info, "android.version.code", String.valueOf(pi.versionCode));
            }

            putSafe(info, "build.name", "house-hunter-2022-11-11-192222.885");
            putSafe(info, "android.board", Build.BOARD);
            putSafe(info, "android.device", Build.DEVICE);
            putSafe(info, "android.product", Build.PRODUCT);
            putSafe(info, "android.tags", Build.TAGS);

            putSafe(info, "device.brand", Build.BRAND);
            putSafe(info, "device.model", Build.MODEL);
            // The model identifier reuses Build.MODEL, so this key and device.model always match.
            putSafe(info, "device.model.identifier", Build.MODEL);
            putSafe(info, "device.manufacturer", Build.MANUFACTURER);
            putSafe(info, "device.id", NativeApp.getDeviceId());
            putSafe(info, "device.cpu.abi", getCPUAbi());

            putSafe(info, "android.chromium.arc", String.valueOf(isAppRunningOnChromebook));
            putSafe(info, "android.HPE_EXPERIENCE", String.valueOf(isAppRunningOnGPG));
            putSafe(info, "ram.total", String.valueOf(getMemoryInfo().totalMem));

            // Release and incremental are joined into one value, shaped like "13, Inc:
            // '<incremental>'".
            putSafe(info, "android.build.release", Build.VERSION.RELEASE + ", Inc: '" + Build.VERSION.INCREMENTAL + "'");
            putSafe(info, "android.build.display", Build.DISPLAY);
            putSafe(info, "android.build.fingerprint", Build.FINGERPRINT);
            putSafe(info, "android.build.id", Build.ID);
            putSafe(info, "android.build.time", String.valueOf(Build.TIME));
            putSafe(info, "android.build.type", String.valueOf(Build.TYPE));

            putSafe(info, "android.sdk.int", String.valueOf(Build.VERSION.SDK_INT));
            putSafe(info, "system.version", Build.VERSION.RELEASE);
            putSafe(info, "system.name", "Android");
            putSafe(info, "platform.name", "android");
            putSafe(info, "system.process.id", String.valueOf(Process.myPid()));

            putSafe(info, "android.screen.density", String.valueOf(metrics.density));
            putSafe(info, "android.screen.density.dpi", String.valueOf(metrics.densityDpi));
            putSafe(info, "android.screen.density.scaled", String.valueOf(metrics.scaledDensity));
            putSafe(info, "android.screen.density.xdpi", String.valueOf(metrics.xdpi));
            putSafe(info, "android.screen.density.ydpi", String.valueOf(metrics.ydpi));
            // These three entries are fixed framework constants (160, 120 and 240 dpi), not
            // readings from this device.
            putSafe(info, "android.screen.density.default", String.valueOf(DisplayMetrics.DENSITY_DEFAULT));
            putSafe(info, "android.screen.density.low", String.valueOf(DisplayMetrics.DENSITY_LOW));
            putSafe(info, "android.screen.density.high", String.valueOf(DisplayMetrics.DENSITY_HIGH));

            putSafe(info, "screen.width", String.valueOf(metrics.widthPixels));
            putSafe(info, "screen.height", String.valueOf(metrics.heightPixels));

            putSafe(info, "app.library.abi", NativeApp.libraryAbi());

        }

        // Every call refreshes the entries from here on. Each call therefore reads the battery
        // intent twice and queries memory info again.
        putSafe(info, "device.sim.country.iso", getSimCountryISO());
        putSafe(info, "system.uptime", String.valueOf(SystemClock.uptimeMillis()));
        putSafe(info, "device.locale", NativeApp.getLocale());
        putSafe(info, "device.locale.country", Locale.getDefault().getCountry());
        putSafe(info, "device.timezone", NativeApp.getTimeZone());
        putSafe(info, "device.timezone.raw.offset", String.valueOf(NativeApp.getTimeZoneRawOffset()));
        putSafe(info, "device.lang", NativeApp.getDefaultLanguage());
        putSafe(info, "device.battery.level", String.valueOf(getBatteryLevel()));
        putSafe(info, "device.debugger.connected", String.valueOf(Debug.isDebuggerConnected()));
        putSafe(info, "device.headphones.attached", String.valueOf(isHeadsetOn()));
        putSafe(info, "ram.available", String.valueOf(getMemoryInfo().availMem));
        putSafe(info, "device.charging", String.valueOf(isCharging()));

        return info;
    }

    /**
     * Flattens the map into alternating key and value entries, so the array is twice the map's
     * size. The order follows HashMap iteration and is not stable between calls.
     */
    public String[] getInfo() {
        Map<String, String> source = systemInfo();
        List<String> info = new ArrayList<>(source.size());

        for (Map.Entry<String, String> entry : source.entrySet()) {
            info.add(entry.getKey());
            info.add(entry.getValue());
        }

        return info.toArray(new String[0]);
    }

    /**
     * Refreshes the changing values first. Returns null for unknown keys and for keys skipped
     * because their value was null.
     */
    public String getInfoByKey(String key) {
        Map<String, String> source = systemInfo();

        return source.get(key);
    }
}
