/*
 * Bridges native code to a TrackingApiProtocol implementation through integer handles and
 * byte-array encodings. Native callers link to get a handle and then pass it to the static
 * methods. Enum arguments and results cross as a null flag followed by an ordinal. Native callback
 * pointers are wrapped in handler objects whose callbacks give the matching native call to a
 * RenderingThreadRunner. unlink clears a handle's slot so a later link can reuse it.
 */
package com.ellelin.mobile.api.tracking;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extending ObjectMapper makes its static readInteger helper available, which the Integer decoding
 * below relies on.
 */
public final class AndroidTrackingApiProtocol extends ObjectMapper {
    public interface Supplier {
        TrackingApiProtocol get();
    }

    /**
     * Null until initialize runs, so a link before that throws a NullPointerException.
     */
    private static Supplier implementationSupplier = null;
    /**
     * Slots that unlink clears stay as null so that other handles keep their positions.
     */
    private static List<TrackingApiProtocol> implementations = Collections.synchronizedList(new ArrayList<TrackingApiProtocol>());

    public static void initialize(Supplier implementationSupplier) {
        AndroidTrackingApiProtocol.implementationSupplier = implementationSupplier;
    }

    /**
     * Range-checked lookup; an unlinked handle passes the check and returns null.
     */
    public static TrackingApiProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * Searches and inserts under the list's lock and returns from inside it. For example, with [A,
     * null] the new instance takes handle 1, and with [A, B] it is appended as handle 2.
     */
    public static int link() {
        synchronized (implementations) {
            int handle = implementations.indexOf(null);
            if (handle < 0) {
                handle = implementations.size();
                implementations.add(implementationSupplier.get());
            } else {
                implementations.set(handle, implementationSupplier.get());
            }

            return handle;
        }
    }

    /**
     * Carries a pair of native values through Java; equals and hashCode both use the pair, so two
     * wrappers around the same pair compare equal.
     */
    private static class NativeConsentDialogCompletionHandler implements ConsentDialogCompletionHandler {
        NativeConsentDialogCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof NativeConsentDialogCompletionHandler)
                    && (pointer == ((NativeConsentDialogCompletionHandler)obj).pointer)
                    && (ctxPointer == ((NativeConsentDialogCompletionHandler)obj).ctxPointer);
        }

        @Override
        public void handleTrackingConsentDialog() {
            // A fresh runner is made per callback, and the Runnable reads the final fields to pass
            // the pair back to native code.
            RenderingThreadRunner threadRunner = new RenderingThreadRunner();
            threadRunner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidTrackingApiProtocol.ConsentDialogCompletionHandler_handleTrackingConsentDialog(
                            pointer,
                            ctxPointer);
                }
            });
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares, which keeps equal wrappers
            // hashing alike.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        private final long pointer;
        private final long ctxPointer;
    }

    /**
     * Implemented in native code; it receives the pointer pair that the handler was built with.
     */
    public static native void ConsentDialogCompletionHandler_handleTrackingConsentDialog(
            long pointer,
            long ctxPointer);

    /**
     * Wraps the pointers and dispatches without a range check, so an unlinked handle throws a
     * NullPointerException.
     */
    public static void showTrackingConsentDialogWithCompletionHandler(
            int handle,
            long pointer,
            long ctxPointer) {
        NativeConsentDialogCompletionHandler completionHandler = new NativeConsentDialogCompletionHandler(pointer, ctxPointer);
        implementations.get(handle).showTrackingConsentDialogWithCompletionHandler(completionHandler);
    }

    /**
     * A non-null status becomes a false flag followed by its ordinal, so AUTHORIZED is written as
     * false, then 2.
     */
    private static byte[] convert_AuthorizationStatus_To_ByteArray(AuthorizationStatus obj) {
        final MemoryOutputStream out = new MemoryOutputStream();
        writeAuthorizationStatus(obj, out);
        return out.getByteArray();
    }

    /**
     * Implementations must return a status; when the registered supplier is AndroidTrackingApi,
     * this is always false followed by 3 for NOT_DETERMINED.
     */
    public static byte[] getTrackingAuthorizationStatus(int handle) {
        AuthorizationStatus status = implementations.get(handle).getTrackingAuthorizationStatus();
        return convert_AuthorizationStatus_To_ByteArray(status);
    }

    /**
     * An array too short to read raises an EOFException, which is rethrown as an unchecked
     * RuntimeException.
     */
    private static CoarseValue convert_ByteArray_To_CoarseValue(byte[] arr) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(arr))) {
            return readCoarseValue(stream);
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Decoding is delegated to the inherited readInteger, and IOException is wrapped the same way
     * as for the coarse value.
     */
    private static Integer convert_ByteArray_To_Integer(byte[] arr) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(arr))) {
            return readInteger(stream);
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same pointer-pair wrapper as the consent handler, but with separate failure and success
     * callbacks.
     */
    private static class NativeUpdateConversionCompletionHandler implements UpdateConversionCompletionHandler {
        NativeUpdateConversionCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof NativeUpdateConversionCompletionHandler)
                    && (pointer == ((NativeUpdateConversionCompletionHandler)obj).pointer)
                    && (ctxPointer == ((NativeUpdateConversionCompletionHandler)obj).ctxPointer);
        }

        @Override
        public void onFailure(UpdateConversionErrorTypes error, String description) {
            // The error is encoded before scheduling, so the Runnable captures only the finished
            // byte array and the description.
            final byte[] errorBytes = convert_UpdateConversionErrorTypes_To_ByteArray(error);
            RenderingThreadRunner threadRunner = new RenderingThreadRunner();
            threadRunner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidTrackingApiProtocol.UpdateConversionCompletionHandler_onFailure(
                            pointer,
                            ctxPointer,
                            errorBytes,
                            description);
                }
            });
        }

        /**
         * Success carries no data beyond the pointer pair.
         */
        @Override
        public void onSuccess() {
            RenderingThreadRunner threadRunner = new RenderingThreadRunner();
            threadRunner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidTrackingApiProtocol.UpdateConversionCompletionHandler_onSuccess(
                            pointer,
                            ctxPointer);
                }
            });
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        private final long pointer;
        private final long ctxPointer;
    }
    /**
     * Uses the same flag-plus-ordinal layout: null is a lone true flag, and UNSUPPORTED is written
     * as false followed by 1.
     */
    private static byte[] convert_UpdateConversionErrorTypes_To_ByteArray(UpdateConversionErrorTypes obj) {
        final MemoryOutputStream out = new MemoryOutputStream();
        writeUpdateConversionErrorTypes(obj, out);
        return out.getByteArray();
    }

    /**
     * Implemented in native code; error holds the encoded error type and description is passed as
     * given.
     */
    public static native void UpdateConversionCompletionHandler_onFailure(
            long pointer,
            long ctxPointer,
            byte[] error,
            String description);

    public static native void UpdateConversionCompletionHandler_onSuccess(
            long pointer,
            long ctxPointer);

    /**
     * Decodes both values before wrapping the pointers, so a malformed array throws before the
     * implementation is called; a true flag in coarseValue arrives as a null CoarseValue.
     */
    public static void updateConversionValueClick(
            int handle,
            byte[] conversionValue,
            byte[] coarseValue,
            boolean lockPostback,
            long pointer,
            long ctxPointer) {
        Integer decodedConversionValue = convert_ByteArray_To_Integer(conversionValue);
        CoarseValue decodedCoarseValue = convert_ByteArray_To_CoarseValue(coarseValue);
        NativeUpdateConversionCompletionHandler completionHandler = new NativeUpdateConversionCompletionHandler(pointer, ctxPointer);
        implementations.get(handle).updateConversionValueClick(decodedConversionValue, decodedCoarseValue, lockPostback, completionHandler);
    }

    /**
     * This overload has no coarse value or postback flag and forwards to the two-argument
     * interface method.
     */
    public static void updateConversionValueClick(
            int handle,
            byte[] conversionValue,
            long pointer,
            long ctxPointer) {
        Integer decodedConversionValue = convert_ByteArray_To_Integer(conversionValue);
        NativeUpdateConversionCompletionHandler completionHandler = new NativeUpdateConversionCompletionHandler(pointer, ctxPointer);
        implementations.get(handle).updateConversionValueClick(decodedConversionValue, completionHandler);
    }

    /**
     * A true flag means null; otherwise the int indexes CoarseValue.values(), so 2 gives HIGH, and
     * any value outside 0 to 2 throws ArrayIndexOutOfBoundsException, which is not wrapped.
     */
    private static CoarseValue readCoarseValue(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        }
        else {
            return CoarseValue.values()[stream.readInt()];
        }
    }

    /**
     * Only the ordinal is written, so the declaration order of the enum fixes the codes that
     * native code receives.
     */
    private static void writeUpdateConversionErrorTypes(UpdateConversionErrorTypes obj, MemoryOutputStream stream) {
        if (obj == null) {
            stream.writeBoolean(true);
        }
        else {
            stream.writeBoolean(false);
            stream.writeInt(obj.ordinal());
        }
    }

    /**
     * Sets the slot to null rather than removing it, so the slot can be reused and other handles
     * keep their indices.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        implementations.set(handle, null);
    }

    /**
     * The layout mirrors readCoarseValue: a flag of true alone for null, and false plus the
     * ordinal otherwise.
     */
    private static void writeAuthorizationStatus(AuthorizationStatus obj, MemoryOutputStream stream) {
        if (obj == null) {
            stream.writeBoolean(true);
        }
        else {
            stream.writeBoolean(false);
            stream.writeInt(obj.ordinal());
        }
    }
}
