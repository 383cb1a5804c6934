/*
 * Lets callers drive Java offerwall implementations by integer handle and reports their results to
 * native methods. A Supplier registered through initialize produces a new OfferwallProtocol on
 * each link call; link stores it in a shared static list and returns its index as the handle, and
 * unlink frees that slot for reuse. The static methods take a handle, decode any byte-array
 * arguments into OfferwallConfig or OfferwallUserSegment, and forward the call to the stored
 * implementation. Asynchronous results come back through listener adapters that hold the caller's
 * pointer pair and pass it, with the result, to the matching native method through a
 * RenderingThreadRunner.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.offerwall.OfferwallConfig;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallInitListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallRequestListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallShowListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserIdListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserSegment;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidOfferwallProtocol extends ObjectMapper {
    /**
     * Handle table: a handle is an index into this list, and a null entry marks a slot freed by
     * unlink that link can reuse. The synchronized wrapper guards single calls, while link also
     * locks the list itself so its search and insert act as one step.
     */
    private static List<OfferwallProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set by initialize and read by link, so link throws NullPointerException if initialize has
     * not run first.
     */
    private static Supplier implementationSupplier;

    /**
     * Native callbacks called by the listener adapters below; each receives back the pointer and
     * ctxPointer pair passed in with the original request, followed by the result values.
     */
    public static native void OfferwallInitListener_onFailure(long pointer, long ctxPointer);

    public static native void OfferwallInitListener_onSuccess(long pointer, long ctxPointer);

    public static native void OfferwallInitListener_onWarning(long pointer, long ctxPointer, String message);

    public static native void OfferwallRequestListener_onFailure(long pointer, long ctxPointer, String message, int errorCode, String error);

    public static native void OfferwallRequestListener_onSuccess(long pointer, long ctxPointer, String placement);

    public static native void OfferwallShowListener_onOfferwallClosed(long pointer, long ctxPointer, String placement);

    public static native void OfferwallShowListener_onOfferwallNotReady(long pointer, long ctxPointer, String placement);

    public static native void OfferwallUserIdListener_onSetUserIdFailure(long pointer, long ctxPointer, String error);

    public static native void OfferwallUserIdListener_onSetUserIdSuccess(long pointer, long ctxPointer);

    /**
     * A truncated or malformed buffer surfaces as an IOException such as EOFException, which is
     * rethrown wrapped in RuntimeException.
     */
    private static OfferwallConfig convert_ByteArray_To_OfferwallConfig(byte[] bytes) {
        try {
            try (DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes))) {
                return readOfferwallConfig(dataInputStream);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same decoding wrapper as for OfferwallConfig, applied to a single OfferwallUserSegment
     * value.
     */
    private static OfferwallUserSegment convert_ByteArray_To_OfferwallUserSegment(byte[] bytes) {
        try {
            try (DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes))) {
                return readOfferwallUserSegment(dataInputStream);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Rejects handles outside the list with RuntimeException; a handle freed by unlink is still in
     * range, so it returns null.
     */
    public static OfferwallProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * Like the other forwarding methods, this indexes the list directly, so an out-of-range handle
     * throws IndexOutOfBoundsException and an unlinked handle throws NullPointerException.
     */
    public static void init(int handle, byte[] config, long pointer, long ctxPointer) {
        implementations.get(handle).init(convert_ByteArray_To_OfferwallConfig(config), new NativeOfferwallInitListener(pointer, ctxPointer));
    }

    /**
     * Must run before any link call; calling it again replaces the supplier for later links only
     * and leaves existing handles untouched.
     */
    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    public static boolean isOfferwallReady(int handle, String placement) {
        return implementations.get(handle).isOfferwallReady(placement);
    }

    /**
     * Reuses the lowest freed slot before growing the list. Example: after links returning 0, 1
     * and 2 and then unlink(1), the next link returns 1 and the one after that returns 3.
     */
    public static int link() {
        OfferwallProtocol implementation = implementationSupplier.get();
        // Locks the same monitor the synchronized list uses, so indexOf and the following add or
        // set cannot interleave with another link or unlink; the supplier runs before the lock is
        // taken.
        synchronized (implementations) {
            int i = implementations.indexOf(null);
            if (i < 0) {
                i = implementations.size();
                implementations.add(implementation);
            } else {
                implementations.set(i, implementation);
            }
            return i;
        }
    }

    /**
     * Reads a nullable list: a leading true means null, otherwise an int count followed by that
     * many strings. A count of 0 yields an empty list, and a negative count makes the ArrayList
     * constructor throw IllegalArgumentException.
     */
    private static List<String> readListOfStrings(DataInputStream dataInputStream) throws IOException {
        if (dataInputStream.readBoolean()) {
            return null;
        }
        int readInt = dataInputStream.readInt();
        ArrayList<String> arrayList = new ArrayList<>(readInt);
        for (int i = 0; i < readInt; i++) {
            arrayList.add(ObjectMapper.readString(dataInputStream));
        }
        return arrayList;
    }

    /**
     * The read order is the wire order and must match the writer: null flag, sdkKey, userId,
     * childDirected, childOrAgeUnknown, then the placements list with its own null flag.
     * Reordering any read shifts every later field.
     */
    private static OfferwallConfig readOfferwallConfig(DataInputStream dataInputStream) throws IOException {
        if (dataInputStream.readBoolean()) {
            return null;
        }
        OfferwallConfig _result = new OfferwallConfig();
        _result.setSdkKey(ObjectMapper.readString(dataInputStream));
        _result.setUserId(ObjectMapper.readString(dataInputStream));
        _result.setChildDirected(dataInputStream.readBoolean());
        _result.setChildOrAgeUnknown(dataInputStream.readBoolean());
        _result.setPlacements(readListOfStrings(dataInputStream));
        return _result;
    }

    private static OfferwallUserSegment readOfferwallUserSegment(DataInputStream dataInputStream) throws IOException {
        // A segment travels as a null flag followed by its enum ordinal, so the enum's declaration
        // order is part of the format; an ordinal outside values() throws
        // ArrayIndexOutOfBoundsException, which the caller passes on unwrapped.
        return dataInputStream.readBoolean() ? null : OfferwallUserSegment.values()[dataInputStream.readInt()];
    }

    public static void requestOfferwall(int handle, String placement, long pointer, long ctxPointer) {
        implementations.get(handle).requestOfferwall(placement, new NativeOfferwallRequestListener(pointer, ctxPointer));
    }

    public static void setCcpaCompliance(int handle, boolean ccpaCompliance) {
        implementations.get(handle).setCcpaCompliance(ccpaCompliance);
    }

    public static void setGdprApplies(int handle, boolean gdpr) {
        implementations.get(handle).setGdprApplies(gdpr);
    }

    public static void setUserConsent(int handle, boolean haveConsent) {
        implementations.get(handle).setUserConsent(haveConsent);
    }

    public static void setUserId(int handle, String userId, long pointer, long ctxPointer) {
        implementations.get(handle).setUserId(userId, new NativeOfferwallUserIdListener(pointer, ctxPointer));
    }

    public static void setUserSegment(int handle, byte[] userSegmentBytes) {
        implementations.get(handle).setUserSegment(convert_ByteArray_To_OfferwallUserSegment(userSegmentBytes));
    }

    public static void showOfferwall(int handle, String placement, long pointer, long ctxPointer) {
        implementations.get(handle).showOfferwall(placement, new NativeOfferwallShowListener(pointer, ctxPointer));
    }

    /**
     * Nulls the slot instead of removing it, so the indices of all other live handles stay valid.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        implementations.set(handle, null);
    }

    /**
     * Turns init events into native calls carrying the stored pointer pair; the request, show and
     * user-id adapters below follow the same pattern.
     */
    private static class NativeOfferwallInitListener implements OfferwallInitListener {
        private final long ctxPointer;
        private final long pointer;

        NativeOfferwallInitListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Two adapters are equal when both pointers match, so adapters created separately for the
         * same native target compare equal.
         */
        public boolean equals(Object obj) {
            return obj instanceof NativeOfferwallInitListener ? this.pointer == ((NativeOfferwallInitListener) obj).pointer && this.ctxPointer == ((NativeOfferwallInitListener) obj).ctxPointer : false;
        }

        /**
         * XOR of each pointer's Long hash: pointer 5 and ctxPointer 3 hash to 6, and equal
         * pointers always hash to 0.
         */
        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        public void onFailure() {
            // The native call is wrapped in a Runnable and handed to a new RenderingThreadRunner;
            // arguments such as message and placement are final so the anonymous Runnable can
            // capture them.
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    AndroidOfferwallProtocol.OfferwallInitListener_onFailure(NativeOfferwallInitListener.this.pointer, NativeOfferwallInitListener.this.ctxPointer);
                }
            });
        }

        public void onSuccess() {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    AndroidOfferwallProtocol.OfferwallInitListener_onSuccess(NativeOfferwallInitListener.this.pointer, NativeOfferwallInitListener.this.ctxPointer);
                }
            });
        }

        public void onWarning(final String message) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    AndroidOfferwallProtocol.OfferwallInitListener_onWarning(NativeOfferwallInitListener.this.pointer, NativeOfferwallInitListener.this.ctxPointer, message);
                }
            });
        }
    }

    /**
     * Failure passes message, errorCode and error through unchanged; success passes the placement.
     */
    private static class NativeOfferwallRequestListener implements OfferwallRequestListener {
        private final long ctxPointer;
        private final long pointer;

        NativeOfferwallRequestListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public boolean equals(Object obj) {
            return obj instanceof NativeOfferwallRequestListener ? this.pointer == ((NativeOfferwallRequestListener) obj).pointer && this.ctxPointer == ((NativeOfferwallRequestListener) obj).ctxPointer : false;
        }

        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        public void onFailure(final String message, final int errorCode, final String error) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    AndroidOfferwallProtocol.OfferwallRequestListener_onFailure(NativeOfferwallRequestListener.this.pointer, NativeOfferwallRequestListener.this.ctxPointer, message, errorCode, error);
                }
            });
        }

        public void onSuccess(final String placement) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    AndroidOfferwallProtocol.OfferwallRequestListener_onSuccess(NativeOfferwallRequestListener.this.pointer, NativeOfferwallRequestListener.this.ctxPointer, placement);
                }
            });
        }
    }

    /**
     * Reports the closed and not-ready outcomes of a show, each with its placement.
     */
    private static class NativeOfferwallShowListener implements OfferwallShowListener {
        private final long ctxPointer;
        private final long pointer;

        NativeOfferwallShowListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public boolean equals(Object obj) {
            return obj instanceof NativeOfferwallShowListener ? this.pointer == ((NativeOfferwallShowListener) obj).pointer && this.ctxPointer == ((NativeOfferwallShowListener) obj).ctxPointer : false;
        }

        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        public void onOfferwallClosed(final String placement) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    AndroidOfferwallProtocol.OfferwallShowListener_onOfferwallClosed(NativeOfferwallShowListener.this.pointer, NativeOfferwallShowListener.this.ctxPointer, placement);
                }
            });
        }

        public void onOfferwallNotReady(final String placement) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    AndroidOfferwallProtocol.OfferwallShowListener_onOfferwallNotReady(NativeOfferwallShowListener.this.pointer, NativeOfferwallShowListener.this.ctxPointer, placement);
                }
            });
        }
    }

    /**
     * Reports setUserId outcomes; only the failure path carries an error string.
     */
    private static class NativeOfferwallUserIdListener implements OfferwallUserIdListener {
        private final long ctxPointer;
        private final long pointer;

        NativeOfferwallUserIdListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public boolean equals(Object obj) {
            return obj instanceof NativeOfferwallUserIdListener ? this.pointer == ((NativeOfferwallUserIdListener) obj).pointer && this.ctxPointer == ((NativeOfferwallUserIdListener) obj).ctxPointer : false;
        }

        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        public void onSetUserIdFailure(final String error) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    AndroidOfferwallProtocol.OfferwallUserIdListener_onSetUserIdFailure(NativeOfferwallUserIdListener.this.pointer, NativeOfferwallUserIdListener.this.ctxPointer, error);
                }
            });
        }

        public void onSetUserIdSuccess() {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    AndroidOfferwallProtocol.OfferwallUserIdListener_onSetUserIdSuccess(NativeOfferwallUserIdListener.this.pointer, NativeOfferwallUserIdListener.this.ctxPointer);
                }
            });
        }
    }

    /**
     * Factory used by link, which stores each returned object under a new handle; returning a
     * shared instance would make several handles refer to it.
     */
    public interface Supplier {
        OfferwallProtocol get();
    }
}
