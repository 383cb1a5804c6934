/*
 * Defines string keys for device, OS, screen, memory, locale and platform properties; as interface
 * fields each is implicitly public, static and final. Keys are dotted strings grouped by prefix,
 * and code matching them should use these constants rather than retyped text, since a value does
 * not always mirror its constant's name, as ANDROID_BUILD_TAGS maps to "android.tags".
 */
package com.ellelin.mobile.utils.device;

public interface DeviceInfo
{
    /**
     * Keys prefixed system. cover the operating system and the running process.
     */
    String OS_NAME = "system.name";
    String OS_VERSION = "system.version";
    /**
     * Android-only keys share the android. prefix.
     */
    String ANDROID_VERSION_NAME = "android.version.name";
    String ANDROID_VERSION_CODE = "android.version.code";
    String ANDROID_BUILD_FINGERPRINT = "android.build.fingerprint";
    String ANDROID_BUILD_TAGS = "android.tags";
    String ANDROID_BUILD_TYPE = "android.build.type";
    String ANDROID_BUILD_RELEASE = "android.build.release";
    String ANDROID_SDK_INT = "android.sdk.int";
    String ANDROID_BUILD_DISPLAY = "android.build.display";
    String ANDROID_BUILD_ID = "android.build.id";
    String ANDROID_BUILD_TIME = "android.build.time";
    String ANDROID_DEVICE = "android.device";
    String ANDROID_BOARD = "android.board";
    String ANDROID_PRODUCT = "android.product";
    /**
     * Screen density keys all extend android.screen.density.
     */
    String ANDROID_DENSITY = "android.screen.density";
    String ANDROID_DENSITY_LOW = "android.screen.density.low";
    String ANDROID_DENSITY_HIGH = "android.screen.density.high";
    String ANDROID_DENSITY_DEFAULT = "android.screen.density.default";
    String ANDROID_DENSITY_DPI = "android.screen.density.dpi";
    String ANDROID_SCALED_DENSITY = "android.screen.density.scaled";
    String ANDROID_XDI = "android.screen.density.xdpi";
    String ANDROID_YDPI = "android.screen.density.ydpi";
    String ANDROID_IS_RUNNING_ON_CHROMEBOOK = "android.chromium.arc";
    String ANDROID_IS_RUNNING_ON_GPG = "android.HPE_EXPERIENCE";
    String LIBRARY_ABI = "app.library.abi";
    /**
     * iOS-only keys share the ios. prefix.
     */
    String IOS_ACTIVE_PROCESSORS = "ios.active.processors.number";
    String IOS_TOTAL_PROCESSORS = "ios.total.processors.number";
    String IOS_JAILBROKEN = "ios.jailbroken";
    String IOS_MULTITASKING_ENABLED = "ios.multitasking.enabled";
    String IOS_SCREEN_BRIGHTNESS = "ios.display.brightness";
    String PLATFORM_NAME = "platform.name";
    String PROCESS_ID = "system.process.id";
    String SYSTEM_UPTIME = "system.uptime";
    /**
     * Memory keys under ram.: total, used and available.
     */
    String TOTAL_RAM = "ram.total";
    String USED_RAM = "ram.used";
    String AVAIL_RAM = "ram.available";
    /**
     * Keys shared across platforms mostly use the device. prefix, though build name and platform
     * name have their own.
     */
    String DEVICE_ID= "device.id";
    String DEFAULT_LANG = "device.lang";
    String FLEXION_CHANNEL = "flexion.channel";
    String FLEXION_STORE_URI = "flexion.store.uri";
    String MANUFACTURER = "device.manufacturer";
    String MODEL = "device.model";
    String BATTERY_LEVEL = "device.battery.level";
    String CHARGING = "device.charging";
    String CPU_ABI = "device.cpu.abi";
    String TIMEZONE = "device.timezone";
    String TIMEZONE_RAW_OFFSET = "device.timezone.raw.offset";
    /**
     * Screen pixel size uses screen., separate from the android.screen.density group.
     */
    String SCREEN_WIDTH = "screen.width";
    String SCREEN_HEIGHT = "screen.height";
    String LOCALE_COUNTRY_CODE = "device.locale.country";
    String LOCALE = "device.locale";
    String BUILD_NAME = "build.name";
    String MODEL_IDENTIFIER = "device.model.identifier";
    String SIM_COUNTRY_ISO = "device.sim.country.iso";
    String HEADPHONES_ATTACHED = "device.headphones.attached";
    String BRAND = "device.brand";
    String DEBUGGER_CONNECTED = "device.debugger.connected";
    String TIMESTAMP = "device.info.timestamp";
}
