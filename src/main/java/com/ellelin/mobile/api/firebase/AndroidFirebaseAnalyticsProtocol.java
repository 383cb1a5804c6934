/*
 * Bridges native code to FirebaseAnalyticsProtocol implementations through int handles. link asks
 * the registered Supplier for a new implementation and stores it in a shared synchronized list,
 * whose index is the handle. unlink nulls that slot so a later link can reuse it. Each static
 * request method looks up its implementation by handle and forwards the call. getAppInstanceId
 * wraps the native callback pointers in a listener that passes the result back through the native
 * method.
 */
package com.ellelin.mobile.api.firebase;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AndroidFirebaseAnalyticsProtocol extends ObjectMapper {
    public static native void AppInstanceIdListener_onAppInstanceIdReceived(long nativePointer, long managedPointer, String instanceId);

    public static void initialize(Supplier implementationSupplier) {
        AndroidFirebaseAnalyticsProtocol.implementationSupplier = implementationSupplier;
    }

    /**
     * Unlike the request methods below, this rejects an out-of-range handle with its own message;
     * a handle freed by unlink passes the check and returns null.
     */
    public static FirebaseAnalyticsProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * Reuses the lowest freed slot. With handles 0, 1 and 2 linked and 1 unlinked, indexOf(null)
     * finds 1, so 1 is returned again. Synchronized so two links cannot claim the same slot;
     * initialize must come first.
     */
    public static synchronized int link() {
        int handle = implementations.indexOf(null);
        if (handle < 0) {
            handle = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(handle, implementationSupplier.get());
        }
        return handle;
    }

    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        // The slot is set to null rather than removed so that later entries keep their indexes as
        // handles.
        implementations.set(handle, null);
    }

    // Protocol requests.
    public static void initSDK(int objHandle) {
        // The request methods index the list directly, so a bad handle throws
        // IndexOutOfBoundsException and an unlinked one a NullPointerException.
        implementations.get(objHandle).initSDK();
    }
    public static void logEvent(int objHandle, String eventName, byte[] eventParameters) {
        // The parameters arrive as a serialized byte array and are turned into a string map by the
        // inherited ObjectMapper helper before forwarding.
        Map<String, String> eventParametersMap = convert_ByteArray_To_StringToStringMap(eventParameters);
        implementations.get(objHandle).logEvent(eventName, eventParametersMap);
    }
    public static void resetAnalyticsData(int objHandle) {
        implementations.get(objHandle).resetAnalyticsData();
    }
    public static void setAnalyticsCollectionEnabled(int objHandle, final boolean status) {
        implementations.get(objHandle).setAnalyticsCollectionEnabled(status);
    }
    public static void setConsent(int objHandle, final boolean grantedAdStorage, final boolean grantedAnalyticsStorage,
        final boolean grantedAdUserData, final boolean grantedAdPersonalization) {
        implementations.get(objHandle).setConsent(grantedAdStorage, grantedAnalyticsStorage, grantedAdUserData, grantedAdPersonalization);
    }
    public static void logPredictionEvent(int objHandle, String paramName, String predictionEventName) {
        implementations.get(objHandle).logPredictionEvent(paramName, predictionEventName);
    }
    public static void setUserId(int objHandle, String userId) {
        implementations.get(objHandle).setUserId(userId);
    }
    public static void setConversionMeasurementEmail(int objHandle, String emailHash) {
        implementations.get(objHandle).setConversionMeasurementEmail(emailHash);
    }
    public static void getAppInstanceId(int objHandle, final long callbackPointer, final long ctxPointer) {
        // A new listener is built for each request and carries both pointers, so the answer goes
        // back with the exact values this call passed in.
        NativeAppInstanceIdListener listener = new NativeAppInstanceIdListener(callbackPointer, ctxPointer);
        implementations.get(objHandle).getAppInstanceId(listener);
    }

    // Callbacks
    private static class NativeAppInstanceIdListener implements AppInstanceIdListener {
        private final long pointer;
        private final long ctxPointer;

        NativeAppInstanceIdListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        // Keep pair (pointer, ctxPointer) in mind and override hashCode() and equals() accordingly.
        @Override
        public int hashCode() {
            // Equal pointer pairs give equal hashes, as equals requires; with XOR, (5, 9) and (9,
            // 5) share a hash, while equals still tells them apart.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof NativeAppInstanceIdListener) &&
                pointer == ((NativeAppInstanceIdListener) obj).pointer &&
                ctxPointer == ((NativeAppInstanceIdListener) obj).ctxPointer;
        }

        @Override
        public void onAppInstanceIdReceived(final String instanceId) {
            new RenderingThreadRunner().run(
                    new Runnable() {
                        @Override
                        public void run() {
                            AppInstanceIdListener_onAppInstanceIdReceived(pointer, ctxPointer, instanceId);
                        }
                    }
            );
        }
    }

    public interface Supplier {
        FirebaseAnalyticsProtocol get();
    }

    private static Supplier implementationSupplier;
    private static List<FirebaseAnalyticsProtocol> implementations = Collections.synchronizedList(
            new ArrayList<FirebaseAnalyticsProtocol>()
    );
}
