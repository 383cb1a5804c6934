/*
 * Collects Android device, app and runtime facts for the native side, and holds display metrics
 * along with their change listeners. The constructor registers this instance as what
 * AndroidDeviceApiProtocol hands out on each link, so every native handle reaches the same object.
 * getInfo builds a string map once, then refreshes its volatile entries, such as battery, memory
 * and locale, on every call. Display metrics arrive through updateDisplayMetrics and are merged
 * into the held DisplayMetricsData. Listeners hear about them only when the merge changed
 * something. Media volume state is delegated to NativeApp's volume broadcast receiver.
 */
package com.ellelin.mobile.api.device;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.android.Utils;
import com.ellelin.mobile.platform.AndroidPreferences;
import com.ellelin.mobile.utils.ListenerList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class AndroidDeviceApi implements DeviceApiProtocol {

    private final Log log = AndroidLog.forClass(getClass());
    private final Application application;
    /**
     * Single held copy that updateDisplayMetrics merges into; getDisplayMetricsData returns this
     * same object, not a copy.
     */
    private final DisplayMetricsData displayMetricsData = new DisplayMetricsData();
    private final ListenerList<DisplayMetricsChangedListener> displayMetricsListeners = new ListenerList<>();
    /**
     * Null until the first getDeviceId call, which computes and caches it.
     */
    private String deviceId;
    /**
     * Built lazily by the first getInfo call and reused afterwards; later calls mutate and return
     * this same map instance.
     */
    private Map<String, String> info;

    public AndroidDeviceApi(Application application) {
        this.application = application;
        // The supplier returns this object itself, so every handle that
        // AndroidDeviceApiProtocol.link allocates shares one instance.
        AndroidDeviceApiProtocol.initialize(() -> this);
        AndroidPreferences.initialize(NativeApp::getPreferences);
    }

    /**
     * Passing a null receiver only reads the last sticky battery broadcast without registering
     * anything; the API 33+ overload takes an export flag. The result can be null, and both
     * callers check for that.
     */
    private Intent getBatteryIntent() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return application.registerReceiver(null, intentFilter, 
                    Context.RECEIVER_EXPORTED);
        }
        return application.registerReceiver(null, intentFilter);
    }

    private float getBatteryLevel() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            final int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            final int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Example: level 45 with scale 100 gives 45.0. The cast applies to level before
            // dividing, so integer division does not truncate. Returns -1 when there is no battery
            // intent.
            return (float) level / scale * 100.0f;
        }
        return -1;
    }

    private String getCPUAbi() {
        // The device's most preferred supported ABI; getABI instead reports the value from
        // NativeApp.
        return Build.SUPPORTED_ABIS[0];
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Without an ActivityManager the MemoryInfo is returned unfilled, so totalMem and availMem
        // read as its field defaults.
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        return memoryInfo;
    }

    private PackageInfo getPackageInfo() {
        String packageName = application.getPackageName();
        try {
            return application.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            log.error("Package Info not found in system for package with name {}", packageName);
        }
        return null;
    }

    private String getSimCountryISO() {
        TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when there is no telephony service; getInfo then leaves any earlier value for this
        // key in place, because putSafe skips nulls.
        return telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
    }

    private boolean isCharging() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            final int plugValue = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // EXTRA_PLUGGED is 0 when unplugged and positive for any power source; the -1 default
            // for a missing extra also counts as not charging.
            return plugValue > 0;
        }

        return false;
    }

    private boolean isHeadsetOn() {
        AudioManager audioManager = (AudioManager) application.getSystemService(
                Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }

        // Without this permission the device list is never consulted and the result is false
        // whatever is attached.
        if (application.checkCallingOrSelfPermission(android.Manifest.permission.MODIFY_AUDIO_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {
            log.info("No MODIFY_AUDIO_SETTING permission. isHeadSetOn() will always return false");
            return false;
        }

        // Only wired headphones or headset and Bluetooth SCO or A2DP outputs count; the first
        // match returns true.
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
            ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Skips null values so the map never holds null, which keeps a key's earlier value when a
     * refreshed source returns null.
     */
    private void putSafe(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    @Override
    public void addDisplayMetricsChangedListener(DisplayMetricsChangedListener listener) {
        displayMetricsListeners.add(listener);
    }

    @Override
    public void addMediaVolumeStateListener(MediaVolumeStateListener listener) {
        // Volume listeners live on NativeApp's shared broadcast receiver rather than in this
        // object, so removal must pass a listener equal to the one added.
        NativeApp.getVolumeChangesBroadcastReceiver().addMediaVolumeStateListener(listener);
    }

    @Override
    public void exit() {
        NativeApp.exit();
    }

    @Override
    public String getABI() {
        return NativeApp.libraryAbi();
    }

    @Override
    public String getAppVersion() {
        PackageInfo packageInfo = getPackageInfo();
        // Falls back to the literal "version unknown" when package info cannot be read.
        return packageInfo != null ? packageInfo.versionName : "version unknown";
    }

    @Override
    public String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getDeviceId() {
        // Derived once and cached. Example: an ANDROID_ID whose hashCode is 1 gives high bits 1
        // and low bits ~(1 << 16) = 0xFFFFFFFFFFFEFFFF, so the id is
        // 00000000-0000-0001-ffff-fffffffeffff; the same ANDROID_ID always yields the same id.
        if (deviceId == null) {
            String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The int hash is sign-extended to long, so a negative hash fills the high 32 bits
            // with ones.
            long longId = androidId.hashCode();
            deviceId = new UUID(longId, ~(longId << 16)).toString();
        }
        return deviceId;
    }

    @Override
    public DisplayMetricsData getDisplayMetricsData() {
        // Returns the live held object, which updateDisplayMetrics keeps changing in place.
        return displayMetricsData;
    }

    @Override
    public String getInfo(String key, String defaultValue) {
        // Goes through getInfo(), so every single-key lookup also refreshes all volatile entries,
        // including the battery, headset and memory reads.
        String value = getInfo().get(key);
        return value != null ? value : defaultValue;
    }

    @Override
    public Map<String, String> getInfo() {
        // Entries set inside this block are captured once and never refreshed, so screen size and
        // density reflect the display at the first call.
        if (info == null) {
            PackageInfo packageInfo = getPackageInfo();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Activity context = AndroidModules.getContext();
            // With no current Activity the metrics keep their constructed defaults, and the screen
            // entries below permanently record those defaults.
            if (context != null) {
                context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
            boolean appRunningOnChromebook = Utils.isAppRunningOnChromebook(application);
            boolean appRunningOnGPG = Utils.isAppRunningOnGPG(application);
            info = new HashMap<>();

            if (packageInfo != null) {
                putSafe(info, "android.version.name", packageInfo.versionName);
                putSafe(info, "android.version.code", String.valueOf(packageInfo.versionCode));
            }

            putSafe(info, "build.name", "house-hunter-2024-12-09-195824.253");
            putSafe(info, "android.board", Build.BOARD);
            putSafe(info, "android.device", Build.DEVICE);
            putSafe(info, "android.product", Build.PRODUCT);
            putSafe(info, "android.tags", Build.TAGS);

            putSafe(info, "device.brand", Build.BRAND);
            putSafe(info, "device.model", Build.MODEL);
            // Both model keys carry the same Build.MODEL value.
            putSafe(info, "device.model.identifier", Build.MODEL);
            putSafe(info, "device.manufacturer", Build.MANUFACTURER);
            putSafe(info, "device.id", getDeviceId());
            putSafe(info, "device.cpu.abi", getCPUAbi());
            // Booleans are stored as the strings true or false.
            putSafe(info, "android.chromium.arc", String.valueOf(appRunningOnChromebook));
            putSafe(info, "android.HPE_EXPERIENCE", String.valueOf(appRunningOnGPG));
            putSafe(info, "ram.total", String.valueOf(getMemoryInfo().totalMem));

            putSafe(info, "android.build.release",
                    Build.VERSION.RELEASE + ", Inc: '" + Build.VERSION.INCREMENTAL + "'");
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

            putSafe(info, "android.screen.density", String.valueOf(displayMetrics.density));
            putSafe(info, "android.screen.density.dpi", String.valueOf(displayMetrics.densityDpi));
            putSafe(info, "android.screen.density.scaled", String.valueOf(displayMetrics.scaledDensity));
            putSafe(info, "android.screen.density.xdpi", String.valueOf(displayMetrics.xdpi));
            putSafe(info, "android.screen.density.ydpi", String.valueOf(displayMetrics.ydpi));

            // These three are fixed DisplayMetrics constants, not values read from this device.
            putSafe(info, "android.screen.density.default", String.valueOf(DisplayMetrics.DENSITY_DEFAULT));
            putSafe(info, "android.screen.density.low", String.valueOf(DisplayMetrics.DENSITY_LOW));
            putSafe(info, "android.screen.density.high", String.valueOf(DisplayMetrics.DENSITY_HIGH));

            putSafe(info, "screen.width", String.valueOf(displayMetrics.widthPixels));
            putSafe(info, "screen.height", String.valueOf(displayMetrics.heightPixels));

            putSafe(info, "app.library.abi", NativeApp.libraryAbi());
            putSafe(info, "flexion.channel", Utils.getFlexionChannel(application));
            putSafe(info, "flexion.store.uri", Utils.getFlexionStoreURI(application));

            // Uses put directly because the value is a non-null literal.
            info.put("symbol.format", "sym");
        }
        // Entries from here on are rewritten on every call, overwriting the same keys in the
        // cached map.
        putSafe(info, "device.sim.country.iso", getSimCountryISO());
        putSafe(info, "system.uptime", String.valueOf(SystemClock.uptimeMillis()));
        putSafe(info, "device.locale", getLocale());
        putSafe(info, "device.locale.country", Locale.getDefault().getCountry());
        putSafe(info, "device.timezone", getTimeZone());
        // Milliseconds from UTC without daylight saving, e.g. 3600000 for UTC+1.
        putSafe(info, "device.timezone.raw.offset", String.valueOf(getTimeZoneRawOffset()));
        putSafe(info, "device.lang", getDefaultLanguage());
        putSafe(info, "device.battery.level", String.valueOf(getBatteryLevel()));
        putSafe(info, "device.debugger.connected", String.valueOf(Debug.isDebuggerConnected()));
        putSafe(info, "device.headphones.attached", String.valueOf(isHeadsetOn()));
        // Queries ActivityManager again on each call; totalMem was recorded once above, and only
        // availMem is refreshed.
        putSafe(info, "ram.available", String.valueOf(getMemoryInfo().availMem));
        putSafe(info, "device.charging", String.valueOf(isCharging()));
        // Seconds since the epoch, truncated by integer division.
        putSafe(info, "device.info.timestamp", String.valueOf(System.currentTimeMillis() / 1000L));

        return info;
    }

    @Override
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    @Override
    public String getTimeZone() {
        // Short standard-time name rendered in the US locale, so the text does not follow the
        // device language; daylight saving is never shown, e.g. PST all year.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
    }

    @Override
    public int getTimeZoneRawOffset() {
        return TimeZone.getDefault().getRawOffset();
    }

    @Override
    public boolean isMediaVolumeListenerAvailable() {
        return true;
    }

    @Override
    public boolean isMediaVolumeOn() {
        return NativeApp.getVolumeChangesBroadcastReceiver().isMediaVolumeOn();
    }

    @Override
    public void removeDisplayMetricsChangedListener(DisplayMetricsChangedListener listener) {
        displayMetricsListeners.remove(listener);
    }

    @Override
    public void removeMediaVolumeStateListener(MediaVolumeStateListener listener) {
        NativeApp.getVolumeChangesBroadcastReceiver().removeMediaVolumeStateListener(listener);
    }

    /**
     * Takes fresh measurements, merges them through DisplayMetricsData.updateFrom, and notifies
     * listeners only when that reports a change.
     */
    public void updateDisplayMetrics(DisplayMetricsData newDisplayMetricsData) {
        if (displayMetricsData.updateFrom(newDisplayMetricsData)) {
            for (DisplayMetricsChangedListener listener : displayMetricsListeners) {
                // Listeners receive the argument, not the merged held copy, so a zero width or
                // height that the merge ignored is still passed on.
                listener.onDisplayMetricsChanged(newDisplayMetricsData);
            }
        }
    }
}
