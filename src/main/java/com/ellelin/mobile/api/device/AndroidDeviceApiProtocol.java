/*
 * Static bridge that lets native code call a DeviceApiProtocol implementation through integer
 * handles. link asks the supplier registered by initialize for an implementation and stores it in
 * a slot list, reusing the first empty slot. Every other static method looks up its handle there
 * and forwards the call, and unlink empties the slot. Listener calls wrap a pair of native
 * pointers in a wrapper whose equality is that pair, so removal works with a freshly built
 * wrapper. Display metrics cross the boundary as bytes from writeDisplayMetricsData, and listener
 * callbacks are posted to the rendering thread before reaching the native methods.
 */
package com.ellelin.mobile.api.device;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AndroidDeviceApiProtocol extends ObjectMapper {
    public static void addDisplayMetricsChangedListener(int handle, long pointer, long ctxPointer) {
        // A new wrapper on each call, standing for the native listener identified by pointer and
        // ctxPointer.
        DisplayMetricsChangedListener listener = new NativeDisplayMetricsChangedListener(pointer, ctxPointer);
        implementations.get(handle).addDisplayMetricsChangedListener(listener);
    }

    public static void addMediaVolumeStateListener(int handle, long pointer, long ctxPointer) {
        MediaVolumeStateListener listener = new NativeMediaVolumeStateListener(pointer, ctxPointer);
        implementations.get(handle).addMediaVolumeStateListener(listener);
    }

    /**
     * Serializes into a fresh byte array; a null object becomes a single true flag.
     */
    private static byte[] convert_DisplayMetricsData_To_ByteArray(DisplayMetricsData inObject) {
        MemoryOutputStream os = new MemoryOutputStream();
        writeDisplayMetricsData(inObject, os);
        return os.getByteArray();
    }

    /**
     * Implemented in native code; the listener wrappers below invoke it from the rendering thread.
     */
    public static native void DisplayMetricsChangedListener_onDisplayMetricsChanged(long pointer, long ctxPointer, byte[] data);

    public static native void MediaVolumeStateListener_onMediaVolumeStateChanged(long pointer, long ctxPointer, boolean isOn);

    public static void exit(int handle) {
        implementations.get(handle).exit();
    }

    public static String getABI(int handle) {
        return implementations.get(handle).getABI();
    }

    public static String getAppVersion(int handle) {
        return implementations.get(handle).getAppVersion();
    }

    public static String getDefaultLanguage(int handle) {
        return implementations.get(handle).getDefaultLanguage();
    }

    public static String getDeviceId(int handle) {
        return implementations.get(handle).getDeviceId();
    }

    public static byte[] getDisplayMetricsData(int handle) {
        // Serialized at call time, so the native side gets a snapshot rather than a live view.
        DisplayMetricsData result = implementations.get(handle).getDisplayMetricsData();
        return convert_DisplayMetricsData_To_ByteArray(result);
    }

    public static String getInfo(int handle, String key, String defaultValue) {
        return implementations.get(handle).getInfo(key, defaultValue);
    }

    public static byte[] getInfo(int handle) {
        Map<String, String> result = implementations.get(handle).getInfo();
        return convert_StringToStringMap_To_ByteArray(result);
    }

    public static String getLocale(int handle) {
        return implementations.get(handle).getLocale();
    }

    public static String getTimeZone(int handle) {
        return implementations.get(handle).getTimeZone();
    }

    public static int getTimeZoneRawOffset(int handle) {
        return implementations.get(handle).getTimeZoneRawOffset();
    }

    public static boolean isMediaVolumeListenerAvailable(int handle) {
        return implementations.get(handle).isMediaVolumeListenerAvailable();
    }

    public static boolean isMediaVolumeOn(int handle) {
        return implementations.get(handle).isMediaVolumeOn();
    }

    /**
     * Synchronized so two concurrent links cannot claim the same null slot between indexOf and
     * set; initialize must have set the supplier first. Example: slots [A, null, B] give handle 1,
     * while slots [A, B] append and give handle 2.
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
            implementations.add(implementationSupplier.get());
            return i;
        }
    }

    public static void removeDisplayMetricsChangedListener(int handle, long pointer, long ctxPointer) {
        DisplayMetricsChangedListener listener = new NativeDisplayMetricsChangedListener(pointer, ctxPointer);
        // Equality on the pointer pair lets this fresh wrapper match the one added earlier, so
        // removal works without the original object.
        implementations.get(handle).removeDisplayMetricsChangedListener(listener);
    }

    public static void removeMediaVolumeStateListener(int handle, long pointer, long ctxPointer) {
        MediaVolumeStateListener listener = new NativeMediaVolumeStateListener(pointer, ctxPointer);
        implementations.get(handle).removeMediaVolumeStateListener(listener);
    }

    public static void unlink(int handle) {
        // Validates the handle first, throwing when it is out of range. The slot is then nulled
        // rather than removed, so other handles keep their indexes and link can reuse this one.
        getImplementation(handle);
        implementations.set(handle, null);
    }

    private static void writeDisplayMetricsData(DisplayMetricsData data, MemoryOutputStream os) {
        // Handle the null object case
        if (data == null) {
            os.writeBoolean(true);
            return;
        } else {
            os.writeBoolean(false);
        }

        // Serialize it
        os.writeInt(data.getWidth());
        os.writeInt(data.getHeight());
        os.writeInt(data.getDpi());
        os.writeFloat(data.getDensity());
        os.writeInt(data.getSafeAreaBottom());
        os.writeInt(data.getSafeAreaTop());
        os.writeInt(data.getSafeAreaLeft());
        os.writeInt(data.getSafeAreaRight());
    }

    public static DeviceApiProtocol getImplementation(int handle) {
        // Only the range is checked; a slot emptied by unlink passes and yields null.
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * The list index is the handle; the synchronized wrapper serializes individual reads and
     * writes from different threads.
     */
    private static List<DeviceApiProtocol> implementations = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by initialize; AndroidDeviceApi's constructor sets it to return that instance.
     */
    private static Supplier implementationSupplier;

    public static void initialize(Supplier implementationSupplier) {
        AndroidDeviceApiProtocol.implementationSupplier = implementationSupplier;
    }

    /**
     * Supplies the implementation stored on each link; it may return the same object every time.
     */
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
            // Consistent with equals: equal pointer pairs give equal hashes.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }


        @Override
        public void onDisplayMetricsChanged(DisplayMetricsData value) {
            // Serialized on the calling thread before posting, so later in-place changes to the
            // data do not alter what the native listener receives.
            final byte[] displayMetricsData = convert_DisplayMetricsData_To_ByteArray(value);
            // The native callback runs on the rendering thread, not on the thread that raised the
            // change.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    DisplayMetricsChangedListener_onDisplayMetricsChanged(pointer, ctxPointer, displayMetricsData);
                }
            });
        }
    }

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
            // The state is captured as a final local and delivered to native code on the rendering
            // thread.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    MediaVolumeStateListener_onMediaVolumeStateChanged(pointer, ctxPointer, isOn);
                }
            });
        }
    }
}
