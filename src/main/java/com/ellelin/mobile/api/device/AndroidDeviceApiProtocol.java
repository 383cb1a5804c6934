package com.ellelin.mobile.api.device;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Static bridge for native code. Implementations are addressed by int handles, which are indices
 * into implementations.
 */
public final class AndroidDeviceApiProtocol extends ObjectMapper {
    /**
     * A new wrapper is made on every call. Equality on the pointer pair lets a later remove with
     * the same pointers match the wrapper that was added.
     */
    public static void addDisplayMetricsChangedListener(int __handle, long pointer, long ctxPointer) {
        DisplayMetricsChangedListener listener = new NativeDisplayMetricsChangedListener(pointer, ctxPointer);
        implementations.get(__handle).addDisplayMetricsChangedListener(listener);
    }

    public static void addMediaVolumeStateListener(int __handle, long pointer, long ctxPointer) {
        MediaVolumeStateListener listener = new NativeMediaVolumeStateListener(pointer, ctxPointer);
        implementations.get(__handle).addMediaVolumeStateListener(listener);
    }

    private static byte[] convert_DisplayMetricsData_To_ByteArray(DisplayMetricsData inObject) {
        MemoryOutputStream os = new MemoryOutputStream();
        writeDisplayMetricsData(inObject, os);
        return os.getByteArray();
    }

    /**
     * Implemented natively and called back with the serialized DisplayMetricsData.
     */
    public static native void DisplayMetricsChangedListener_onDisplayMetricsChanged(long pointer, long ctxPointer, byte[] data);

    public static native void MediaVolumeStateListener_onMediaVolumeStateChanged(long pointer, long ctxPointer, boolean isOn);

    public static void exit(int __handle) {
        implementations.get(__handle).exit();
    }

    public static String getABI(int __handle) {
        return implementations.get(__handle).getABI();
    }

    public static String getAppVersion(int __handle) {
        return implementations.get(__handle).getAppVersion();
    }

    public static String getDefaultLanguage(int __handle) {
        return implementations.get(__handle).getDefaultLanguage();
    }

    public static String getDeviceId(int __handle) {
        return implementations.get(__handle).getDeviceId();
    }

    public static byte[] getDisplayMetricsData(int __handle) {
        DisplayMetricsData result = implementations.get(__handle).getDisplayMetricsData();
        return convert_DisplayMetricsData_To_ByteArray(result);
    }

    public static String getInfo(int __handle, String key, String defaultValue) {
        return implementations.get(__handle).getInfo(key, defaultValue);
    }

    public static byte[] getInfo(int __handle) {
        Map<String, String> result = implementations.get(__handle).getInfo();
        return convert_StringToStringMap_To_ByteArray(result);
    }

    public static String getLocale(int __handle) {
        return implementations.get(__handle).getLocale();
    }

    public static String getTimeZone(int __handle) {
        return implementations.get(__handle).getTimeZone();
    }

    public static int getTimeZoneRawOffset(int __handle) {
        return implementations.get(__handle).getTimeZoneRawOffset();
    }

    public static boolean isMediaVolumeListenerAvailable(int __handle) {
        return implementations.get(__handle).isMediaVolumeListenerAvailable();
    }

    public static boolean isMediaVolumeOn(int __handle) {
        return implementations.get(__handle).isMediaVolumeOn();
    }

    /**
     * The handle is a list index. A slot freed by unlink is reused first. For example, with
     * handles 0, 1 and 2 and after unlink(1), the next link returns 1.
     */
    public static synchronized int link() {
        // Try to find a null handle
        int i = implementations.indexOf(null);
        if (i >= 0) {
            // We found one
            implementations.set(i, implementationSupplier.get());
            return i;
        } else {
            // Couldn't find one - allocate new space in the ArrayList and use that
            i = implementations.size();
            // initialize must have been called before this, otherwise the supplier is null.
            implementations.add(implementationSupplier.get());
            return i;
        }
    }

    public static void removeDisplayMetricsChangedListener(int __handle, long pointer, long ctxPointer) {
        DisplayMetricsChangedListener listener = new NativeDisplayMetricsChangedListener(pointer, ctxPointer);
        implementations.get(__handle).removeDisplayMetricsChangedListener(listener);
    }

    public static void removeMediaVolumeStateListener(int __handle, long pointer, long ctxPointer) {
        MediaVolumeStateListener listener = new NativeMediaVolumeStateListener(pointer, ctxPointer);
        implementations.get(__handle).removeMediaVolumeStateListener(listener);
    }

    /**
     * getImplementation runs first so an out-of-range handle fails with the "Invalid handle"
     * message. The slot is then cleared for reuse.
     */
    public static void unlink(int __handle) {
        getImplementation(__handle);
        implementations.set(__handle, null);
    }

    /**
     * Wire layout: a null flag (true means null, and nothing follows), then width, height and dpi
     * as ints, density as a float, then the safe areas as bottom, top, left, right. The native
     * reader must use this exact order.
     */
    private static void writeDisplayMetricsData(DisplayMetricsData __obj, MemoryOutputStream os) {
        // Handle the null object case
        if (__obj == null) {
            os.writeBoolean(true);
            return;
        } else {
            os.writeBoolean(false);
        }

        // Serialize it
        os.writeInt(__obj.getWidth());
        os.writeInt(__obj.getHeight());
        os.writeInt(__obj.getDpi());
        os.writeFloat(__obj.getDensity());
        os.writeInt(__obj.getSafeAreaBottom());
        os.writeInt(__obj.getSafeAreaTop());
        os.writeInt(__obj.getSafeAreaLeft());
        os.writeInt(__obj.getSafeAreaRight());
    }

    /**
     * Only the range is checked. A handle that was unlinked returns null.
     */
    public static DeviceApiProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * Index equals handle. Null entries mark freed handles.
     */
    private static List<DeviceApiProtocol> implementations = Collections.synchronizedList(new ArrayList<>());
    private static Supplier implementationSupplier;

    public static void initialize(Supplier implementationSupplier) {
        AndroidDeviceApiProtocol.implementationSupplier = implementationSupplier;
    }

    public interface Supplier {
        DeviceApiProtocol get();
    }

    private static class NativeDisplayMetricsChangedListener implements DisplayMetricsChangedListener {
        NativeDisplayMetricsChangedListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        private final long pointer;
        private final long ctxPointer;

        @Override
        public boolean equals(Object o) {
            return (o instanceof NativeDisplayMetricsChangedListener) &&
                            pointer == (((NativeDisplayMetricsChangedListener)o).pointer) &&
                            ctxPointer == (((NativeDisplayMetricsChangedListener)o).ctxPointer);
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }


        @Override
        public void onDisplayMetricsChanged(DisplayMetricsData value) {
            // Serialized on the caller's thread so the callback carries the values as they were at
            // notification time.
            final byte[] displayMetricsData = convert_DisplayMetricsData_To_ByteArray(value);
            // The native callback is posted to the rendering thread rather than called directly.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    DisplayMetricsChangedListener_onDisplayMetricsChanged(pointer, ctxPointer, displayMetricsData);
                }
            });
        }
    }

    /**
     * Equality on the pointer pair lets removeMediaVolumeStateListener match the wrapper created
     * by add.
     */
    private static class NativeMediaVolumeStateListener implements MediaVolumeStateListener {
        NativeMediaVolumeStateListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        private final long pointer;
        private final long ctxPointer;

        @Override
        public boolean equals(Object o) {
            return (o instanceof NativeMediaVolumeStateListener) &&
                            pointer == (((NativeMediaVolumeStateListener)o).pointer) &&
                            ctxPointer == (((NativeMediaVolumeStateListener)o).ctxPointer);
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }


        @Override
        public void onMediaVolumeStateChanged(boolean value) {
            final boolean isOn = value;
            // The native callback runs on the rendering thread.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    MediaVolumeStateListener_onMediaVolumeStateChanged(pointer, ctxPointer, isOn);
                }
            });
        }
    }
}
