/*
 * Bridges native code to SystemToolsProtocol instances held under integer handles, using the same
 * link, unlink and supplier scheme as the storage registry. Calls from native code name a handle,
 * decode any byte-array arguments into Java values and forward to that instance. Enums cross the
 * boundary as a null flag followed by the ordinal, while string arrays and maps go through
 * ObjectMapper's converters. Where native code passes a pointer and context pair, it is wrapped in
 * a listener whose callbacks encode their arguments and post a Runnable through a
 * RenderingThreadRunner, which calls the matching native method with the same pair.
 */
package com.ellelin.mobile.api.system;

import com.ellelin.mobile.api.system.dialog.DialogResult;
import com.ellelin.mobile.api.system.dialog.DialogResultListener;
import com.ellelin.mobile.api.system.quickaction.QuickActionListener;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AndroidSystemToolsProtocol extends ObjectMapper {
    public interface Supplier {
        SystemToolsProtocol get();
    }

    /**
     * The slot index is the handle, and a null slot is a freed handle that link may reuse. The
     * list is synchronized for single calls, and link is also synchronized so the search for a
     * free slot and the fill happen together.
     */
    private static List<SystemToolsProtocol> implementations = Collections.synchronizedList(new ArrayList<SystemToolsProtocol>());
    /**
     * Set by initialize; link calls it for every new handle, so link before initialize fails with
     * a NullPointerException.
     */
    private static Supplier implementationSupplier;

    /**
     * Each call builds a new wrapper for the native pointer and ctx, so only the value-based
     * equals lets a later removal with the same pair match it.
     */
    public static void addQuickActionListener(int handle, long pointer, long ctx) {
        QuickActionListener listener = new NativeQuickActionListener(pointer, ctx);
        implementations.get(handle).addQuickActionListener(listener);
    }

    /**
     * permission uses the encoding that readPermission decodes.
     */
    public static void askForPermission(int handle, byte[] permission, long pointer, long ctx) {
        // A truncated array surfaces as a RuntimeException from the decoder, and an ordinal
        // outside Permission.values() as an ArrayIndexOutOfBoundsException.
        Permission permissionMarshalled = convert_ByteArray_To_Permission(permission);
        PermissionListener listener = new NativePermissionListener(pointer, ctx);
        implementations.get(handle).askForPermission(permissionMarshalled, listener);
    }

    public static void askRateApplication(int handle, long pointer, long ctx) {
        RequestRatingListener listener = new NativeRequestRatingListener(pointer, ctx);
        implementations.get(handle).askRateApplication(listener);
    }

    /**
     * Reads with DataInputStream, so the flag is one byte and the ordinal a big-endian four-byte
     * int; the IOException is rethrown unchecked since this method declares no checked exceptions.
     */
    private static Permission convert_ByteArray_To_Permission(byte[] in) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(in))) {
            return AndroidSystemToolsProtocol.readPermission(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The three encoders below share one shape: a true flag alone for null, otherwise a false flag
     * then the ordinal, mirroring readPermission.
     */
    private static byte[] convert_DialogResult_To_ByteArray(DialogResult in) {
        MemoryOutputStream stream = new MemoryOutputStream();
        AndroidSystemToolsProtocol.writeDialogResult(in, stream);
        return stream.getByteArray();
    }

    private static byte[] convert_InstallLocation_To_ByteArray(InstallLocation in) {
        MemoryOutputStream stream = new MemoryOutputStream();
        AndroidSystemToolsProtocol.writeInstallLocation(in, stream);
        return stream.getByteArray();
    }

    private static byte[] convert_Permission_To_ByteArray(Permission in) {
        MemoryOutputStream stream = new MemoryOutputStream();
        AndroidSystemToolsProtocol.writePermission(in, stream);
        return stream.getByteArray();
    }

    /**
     * The email string passes through unchanged; the listener later reports either an error text
     * or an attachment path back to native code.
     */
    public static void generateAndSendDeviceLogs(int handle, String email, long pointer, long ctx) {
        LogListener listener = new NativeLogListener(pointer, ctx);
        implementations.get(handle).generateAndSendDeviceLogs(email, listener);
    }

    /**
     * The implementation's string array is encoded by ObjectMapper before returning to native
     * code.
     */
    public static byte[] getActiveQuickActions(int handle) {
        return ObjectMapper.convert_StringArray_To_ByteArray(implementations.get(handle).getActiveQuickActions());
    }

    public static String getApkPath(int handle) {
        return implementations.get(handle).getApkPath();
    }

    /**
     * Unlike the forwarding methods this one checks the range, yet it still returns null for an
     * unlinked handle.
     */
    public static SystemToolsProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size())
            throw new RuntimeException("Invalid handle: " + handle);

        return implementations.get(handle);
    }

    /**
     * A null from the implementation is encoded as the lone true flag rather than failing.
     */
    public static byte[] getInstallLocation(int handle) {
        return convert_InstallLocation_To_ByteArray(implementations.get(handle).getInstallLocation());
    }

    /**
     * The usage arrives later through the listener as an int count of megabytes, not as a return
     * value.
     */
    public static void getMemoryUsageMb(int handle, long pointer, long ctx) {
        MemoryUsageListener listener = new NativeMemoryUsageListener(pointer, ctx);
        implementations.get(handle).getMemoryUsageMb(listener);
    }

    public static long getSystemUptime(int handle) {
        return implementations.get(handle).getSystemUptime();
    }

    /**
     * Same decoding as askForPermission, but the answer comes back directly instead of through a
     * listener.
     */
    public static boolean hasPermission(int handle, byte[] permission) {
        Permission permissionMarshalled = convert_ByteArray_To_Permission(permission);
        return implementations.get(handle).hasPermission(permissionMarshalled);
    }

    public static void initialize(Supplier implementationSupplier) {
        AndroidSystemToolsProtocol.implementationSupplier = implementationSupplier;
    }

    /**
     * Reuses the lowest freed slot before appending; for example, with handles 0, 1 and 2 linked
     * and 1 unlinked, the next link returns 1 and the one after returns 3.
     */
    public static synchronized int link() {
        int handle = implementations.indexOf(null);

        if (handle < 0) {
            handle = implementations.size();
            implementations.add(implementationSupplier.get());
        }
        else
            implementations.set(handle, implementationSupplier.get());

        return handle;
    }

    public static boolean openNotificationsSettings(int handle) {
        return implementations.get(handle).openNotificationsSettings();
    }

    public static void openReviewURL(int handle, String address) {
        implementations.get(handle).openReviewURL(address);
    }

    public static boolean openSystemSettings(int handle) {
        return implementations.get(handle).openSystemSettings();
    }

    public static void putToClipboard(int handle, String text) {
        implementations.get(handle).putToClipboard(text);
    }

    /**
     * A true flag means null and no ordinal follows; otherwise the int indexes
     * Permission.values(), so reordering the enum changes which permission an ordinal names on
     * both sides.
     */
    private static Permission readPermission(DataInputStream stream) throws IOException {
        if (stream.readBoolean())
            return null;
        return Permission.values()[stream.readInt()];
    }

    public static void removeAllQuickActions(int handle) {
        implementations.get(handle).removeAllQuickActions();
    }

    public static void removeQuickAction(int handle, String type) {
        implementations.get(handle).removeQuickAction(type);
    }

    /**
     * The fresh wrapper equals the one added with the same pointer and ctx, because equals
     * compares both values.
     */
    public static void removeQuickActionListener(int handle, long pointer, long ctx) {
        QuickActionListener listener = new NativeQuickActionListener(pointer, ctx);
        implementations.get(handle).removeQuickActionListener(listener);
    }

    /**
     * userInfo arrives as ObjectMapper's encoded map and is decoded before forwarding.
     */
    public static void setQuickAction(int handle, String type, String title, String iconId, String icon, byte[] userInfo) {
        Map<String, String> userInfoMarshalled = ObjectMapper.convert_ByteArray_To_StringToStringMap(userInfo);
        implementations.get(handle).setQuickAction(type, title, iconId, icon, userInfoMarshalled);
    }

    public static void shareString(int handle, String text, String mailTitle) {
        implementations.get(handle).shareString(mailTitle, text);
    }

    public static void showDialog(int handle, String title, String message, String positiveBtnText, String negativeBtnText, String neutralBtnText, boolean openLinkIfNeutral, long pointer, long ctx) {
        DialogResultListener listener = new NativeDialogResultListener(pointer, ctx);
        implementations.get(handle).showDialog(title, message, positiveBtnText, negativeBtnText, neutralBtnText, openLinkIfNeutral, listener);
    }

    /**
     * Nulls the slot instead of removing it so later handles keep their indices; a second unlink
     * of the same handle passes the check and leaves the slot null.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size())
            throw new RuntimeException("Invalid handle: " + handle);

        implementations.set(handle, null);
    }

    public static boolean wasInstalledFromMarket(int handle) {
        return implementations.get(handle).wasInstalledFromMarket();
    }

    /**
     * Example: a result with ordinal 2 is written as a false flag then int 2; null writes only a
     * true flag.
     */
    private static void writeDialogResult(DialogResult value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.ordinal());
        }
    }

    private static void writeInstallLocation(InstallLocation value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.ordinal());
        }
    }

    private static void writePermission(Permission value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.ordinal());
        }
    }

    /**
     * Implemented in native code; each callback receives back the pointer and ctx pair that the
     * native caller supplied, plus any encoded arguments.
     */
    public static native void DialogResultListener_onDialogFinished(long pointer, long ctx, byte[] result);

    public static native void LogListener_onError(long pointer, long ctx, String error);

    public static native void LogListener_onSuccess(long pointer, long ctx, String attachmentPath);

    public static native void MemoryUsageListener_onMemoryUsageUpdated(long pointer, long ctx, int memoryUsageMb);

    public static native void PermissionListener_onPermissionDenied(long pointer, long ctx, byte[] permission, String error);

    public static native void PermissionListener_onPermissionGranted(long pointer, long ctx, byte[] permission);

    public static native void QuickActionListener_onFetchQuickAction(long pointer, long ctx, String type, byte[] userInfo);

    public static native void RequestRatingListener_onShown(long pointer, long ctx, boolean success);

    /**
     * Each native wrapper below holds only the pair of native values and forwards callbacks to the
     * matching native method with that pair.
     */
    private static class NativeDialogResultListener implements DialogResultListener {

        NativeDialogResultListener(long pointer, long ctx) {
            this.pointer = pointer;
            this.ctxPointer = ctx;
        }

        private final long pointer;
        private final long ctxPointer;

        /**
         * Two wrappers are equal when both pointer and ctx match, regardless of object identity.
         */
        public boolean equals(Object o) {
            boolean result = false;

            if (o instanceof NativeDialogResultListener) {
                NativeDialogResultListener anotherListener = (NativeDialogResultListener) o;
                result = (pointer == anotherListener.pointer && ctxPointer == anotherListener.ctxPointer);
            }

            return result;
        }

        /**
         * Mixes both values so equal wrappers hash alike; for example, pointer 5 and ctx 3 give 5
         * ^ 3 = 6.
         */
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * The result is encoded before the Runnable is built, so the Runnable captures only the
         * finished byte array.
         */
        public void onDialogFinished(final DialogResult result) {
            final byte[] resultMarshalled = convert_DialogResult_To_ByteArray(result);
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {
                public void run() {
                    DialogResultListener_onDialogFinished(pointer, ctxPointer, resultMarshalled);
                }
            });
        }
    }

    private static class NativeLogListener implements LogListener {

        NativeLogListener(long pointer, long ctx) {
            this.pointer = pointer;
            this.ctxPointer = ctx;
        }

        private final long pointer;
        private final long ctxPointer;

        public boolean equals(Object o) {
            boolean result = false;

            if (o instanceof NativeLogListener) {
                NativeLogListener anotherListener = (NativeLogListener) o;
                result = (pointer == anotherListener.pointer && ctxPointer == anotherListener.ctxPointer);
            }

            return result;
        }

        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * Strings pass to native code unencoded; the parameter is final so the anonymous Runnable
         * can capture it.
         */
        public void onError(final String error) {
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {
                public void run() {
                    LogListener_onError(pointer, ctxPointer, error);
                }
            });
        }

        public void onSuccess(final String attachmentPath) {
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {
                public void run() {
                    LogListener_onSuccess(pointer, ctxPointer, attachmentPath);
                }
            });
        }
    }

    private static class NativeMemoryUsageListener implements MemoryUsageListener {

        NativeMemoryUsageListener(long pointer, long ctx) {
            this.pointer = pointer;
            this.ctxPointer = ctx;
        }

        private final long pointer;
        private final long ctxPointer;

        public boolean equals(Object o) {
            boolean result = false;

            if (o instanceof NativeMemoryUsageListener) {
                NativeMemoryUsageListener anotherListener = (NativeMemoryUsageListener) o;
                result = (pointer == anotherListener.pointer && ctxPointer == anotherListener.ctxPointer);
            }

            return result;
        }

        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * The int is passed as is, and a new RenderingThreadRunner is made for each callback.
         */
        public void onMemoryUsageUpdated(final int memoryUsageMb) {
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {
                public void run() {
                    MemoryUsageListener_onMemoryUsageUpdated(pointer, ctxPointer, memoryUsageMb);
                }
            });
        }
    }

    private static class NativePermissionListener implements PermissionListener {

        NativePermissionListener(long pointer, long ctx) {
            this.pointer = pointer;
            this.ctxPointer = ctx;
        }

        private final long pointer;
        private final long ctxPointer;

        public boolean equals(Object o) {
            boolean result = false;

            if (o instanceof NativePermissionListener) {
                NativePermissionListener anotherListener = (NativePermissionListener) o;
                result = (pointer == anotherListener.pointer && ctxPointer == anotherListener.ctxPointer);
            }

            return result;
        }

        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * The permission is encoded in the same flag and ordinal format that readPermission
         * decodes, so a null permission reaches native code as the lone true flag.
         */
        public void onPermissionDenied(Permission permission, final String error) {
            final byte[] permissionMarshalled = convert_Permission_To_ByteArray(permission);
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {
                public void run() {
                    PermissionListener_onPermissionDenied(pointer, ctxPointer, permissionMarshalled, error);
                }
            });
        }

        public void onPermissionGranted(Permission permission) {
            final byte[] permissionMarshalled = convert_Permission_To_ByteArray(permission);
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {
                public void run() {
                    PermissionListener_onPermissionGranted(pointer, ctxPointer, permissionMarshalled);
                }
            });
        }
    }

    private static class NativeQuickActionListener implements QuickActionListener {

        NativeQuickActionListener(long pointer, long ctx) {
            this.pointer = pointer;
            this.ctxPointer = ctx;
        }

        private final long pointer;
        private final long ctxPointer;

        public boolean equals(Object o) {
            boolean result = false;

            if (o instanceof NativeQuickActionListener) {
                NativeQuickActionListener anotherListener = (NativeQuickActionListener) o;
                result = (pointer == anotherListener.pointer && ctxPointer == anotherListener.ctxPointer);
            }

            return result;
        }

        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * type is captured as an effectively final parameter, and userInfo is encoded by
         * ObjectMapper before posting.
         */
        public void onFetchQuickAction(String type, Map<String,String> userInfo) {
            final byte[] userInfoMarshalled = ObjectMapper.convert_StringToStringMap_To_ByteArray(userInfo);
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {
                public void run() {
                    QuickActionListener_onFetchQuickAction(pointer, ctxPointer, type, userInfoMarshalled);
                }
            });
        }
    }

    /**
     * Its fields are declared at the end of the class, but equality and hashing work the same way
     * as in the other wrappers.
     */
    private static class NativeRequestRatingListener implements RequestRatingListener {

        NativeRequestRatingListener(long pointer, long ctx) {
            this.pointer = pointer;
            this.ctxPointer = ctx;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;

            if (o instanceof NativeRequestRatingListener) {
                NativeRequestRatingListener anotherListener = (NativeRequestRatingListener) o;
                result = (pointer == anotherListener.pointer && ctxPointer == anotherListener.ctxPointer);
            }

            return result;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onShown(boolean success) {
            // Copied into a final local for capture by the Runnable; the boolean needs no
            // encoding.
            final boolean successMarshalled = success;
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {
                public void run() {
                    RequestRatingListener_onShown(pointer, ctxPointer, successMarshalled);
                }
            });
        }

        private final long pointer;
        private final long ctxPointer;
    }
}
