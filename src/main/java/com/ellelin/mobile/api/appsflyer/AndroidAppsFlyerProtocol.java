/*
 * Bridges native code to a Java AppsFlyerProtocol implementation through integer handles. link()
 * asks the installed Supplier for a new implementation and stores it in a shared list, reusing the
 * first slot that unlink() cleared; the returned index is the handle that every static entry point
 * takes. Calls from native code look up the implementation by handle and forward their arguments,
 * decoding byte arrays into maps through ObjectMapper. Callbacks go the other way: the listener
 * wrappers hold a native pointer pair, serialize map or enum arguments to bytes, and post the
 * native call through RenderingThreadRunner. initialize() must run before the first link().
 */
package com.ellelin.mobile.api.appsflyer;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AndroidAppsFlyerProtocol extends ObjectMapper {
    /**
     * Adapts a native callback, identified by the pointer and context-pointer pair, to
     * GenerateInviteLinkListener; both outcomes pass their string to the matching native function
     * unchanged.
     */
    private static class NativeGenerateInviteLinkListener implements GenerateInviteLinkListener {
        private final long pointer;
        private final long ctxPointer;

        NativeGenerateInviteLinkListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Two wrappers built from the same pointer pair compare equal, so a fresh wrapper created
         * later matches one already handed out; hashCode XORs the hashes of both values to stay
         * consistent with this.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeGenerateInviteLinkListener) {
                NativeGenerateInviteLinkListener other = (NativeGenerateInviteLinkListener) o;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onInviteLinkError(final String error) {
            // The native call is handed to a new RenderingThreadRunner instead of being made
            // directly here, and the Runnable captures the pointer pair and the string.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    GenerateInviteLinkListener_onInviteLinkError(pointer, ctxPointer, error);
                }
            });
        }

        @Override
        public void onInviteLinkSuccess(final String inviteLink) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    GenerateInviteLinkListener_onInviteLinkSuccess(pointer, ctxPointer, inviteLink);
                }
            });
        }
    }

    /**
     * Adapts a native conversion-data callback, identified by its pointer pair, to
     * ConversionDataListener.
     */
    private static class NativeConversionDataListener implements ConversionDataListener {
        private final long pointer;
        private final long ctxPointer;

        NativeConversionDataListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * removeConversionDataListener builds a new wrapper, so the implementation can only find
         * the one added earlier because equality compares the pointer pair rather than object
         * identity.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeConversionDataListener) {
                NativeConversionDataListener other = (NativeConversionDataListener) o;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onConversionDataFail(AppsFlyerError error, String message) {
            // The error is serialized on the calling thread before posting, so the Runnable
            // carries only a byte array; a null error becomes a single true flag (see
            // writeAppsFlyerError).
            final byte[] errorData = convert_AppsFlyerError_To_ByteArray(error);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    ConversionDataListener_onConversionDataFail(pointer, ctxPointer, errorData, message);
                }
            });
        }

        @Override
        public void onConversionDataSuccess(Map<String, String> conversionData) {
            // The map is turned into bytes up front, and only the resulting array is passed to the
            // native side.
            final byte[] conversionDataData = convert_StringToStringMap_To_ByteArray(conversionData);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    ConversionDataListener_onConversionDataSuccess(pointer, ctxPointer, conversionDataData);
                }
            });
        }
    }

    /**
     * Adapts a native deep-link callback, identified by its pointer pair, to OneLinkListener;
     * equality follows the same pointer-pair rule as the other wrappers.
     */
    private static class NativeOneLinkListener implements OneLinkListener {
        private final long pointer;
        private final long ctxPointer;

        NativeOneLinkListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeOneLinkListener) {
                NativeOneLinkListener other = (NativeOneLinkListener) o;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFetchOneLink(Map<String, String> data, final String deeplinkValue, final String matchType, final String mediaSource, final String campaign, final String campaignId, final String afSub1, final String afSub2, final String afSub3, final String afSub4, final String afSub5, final boolean isDeferred) {
            // Only the data map needs serializing; the string values and the isDeferred flag are
            // passed to the native function as they are.
            final byte[] dataBytes = convert_StringToStringMap_To_ByteArray(data);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    OneLinkListener_onFetchOneLink(pointer, ctxPointer, dataBytes, deeplinkValue, matchType, mediaSource, campaign, campaignId, afSub1, afSub2, afSub3, afSub4, afSub5, isDeferred);
                }
            });
        }

        /**
         * The error and not-found outcomes carry no payload, so only the pointer pair reaches the
         * native side.
         */
        @Override
        public void onOneLinkError() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    OneLinkListener_onOneLinkError(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void onOneLinkNotFound() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    OneLinkListener_onOneLinkNotFound(pointer, ctxPointer);
                }
            });
        }
    }

    /**
     * Factory that link() calls once for each new handle; it is installed by initialize().
     */
    public interface Supplier {
        AppsFlyerProtocol get();
    }

    static {
         // Each single call on this list is synchronized. Compound sequences such as the one in
         // link() hold the list's own lock.
         implementations = Collections.synchronizedList(new ArrayList<AppsFlyerProtocol>());
    }

    /**
     * Indexed by handle. unlink() sets entries to null and nothing removes them, so existing
     * handles keep their positions and a null slot is free for the next link().
     */
    private static List<AppsFlyerProtocol> implementations;
    /**
     * Stays null until initialize() runs, so calling link() first throws a NullPointerException at
     * get().
     */
    private static Supplier implementationSupplier;

    public static void initialize(Supplier impl) {
        implementationSupplier = impl;
    }

    /**
     * Example: for [A, null, C], indexOf(null) is 1, slot 1 is replaced and 1 is returned; for [A,
     * B] no slot is free, so the new implementation is appended and 2 is returned. Holding the
     * list's lock across the search and the write stops two concurrent calls from claiming the
     * same free slot.
     */
    public static int link() {
        synchronized (implementations) {
            int index = implementations.indexOf(null);
            if (index < 0) {
                index = implementations.size();
                implementations.add(implementationSupplier.get());
            } else {
                implementations.set(index, implementationSupplier.get());
            }
            return index;
        }
    }

    /**
     * An out-of-range index throws a RuntimeException naming the handle. Unlinking the same handle
     * twice is not an error, because the slot simply stays null.
     */
    public static void unlink(int index) {
        if (index < 0 || index >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + index);
        }

        implementations.set(index, null);
    }

    /**
     * A handle that is in range but unlinked returns null instead of throwing.
     */
    public static AppsFlyerProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * Layout: a boolean that is true when the value is null; otherwise false followed by the enum
     * ordinal as an int. For example, APP_OPEN_ATTRIBUTION_FAIL writes false and then 1. The
     * native side must decode the same layout, and reordering the enum constants changes the
     * numbers it sees.
     */
    private static void writeAppsFlyerError(AppsFlyerError e, MemoryOutputStream outputStream) {
        if (e == null) {
            outputStream.writeBoolean(true);
        } else {
            outputStream.writeBoolean(false);
            outputStream.writeInt(e.ordinal());
        }
    }

    private static byte[] convert_AppsFlyerError_To_ByteArray(AppsFlyerError e) {
        MemoryOutputStream outputStream = new MemoryOutputStream();
        writeAppsFlyerError(e, outputStream);
        return outputStream.getByteArray();
    }

    /**
     * Uses the same null-flag layout, followed by the SDK version string written through
     * writeString.
     */
    private static void writeAppsFlyerPluginInfo(AppsFlyerPluginInfo e, MemoryOutputStream outputStream) {
        if (e == null) {
            outputStream.writeBoolean(true);
        } else {
            outputStream.writeBoolean(false);
            writeString(e.getSdkVersion(), outputStream);
        }
    }

    private static byte[] convert_AppsFlyerPluginInfo_To_ByteArray(AppsFlyerPluginInfo e) {
        MemoryOutputStream outputStream = new MemoryOutputStream();
        writeAppsFlyerPluginInfo(e, outputStream);
        return outputStream.getByteArray();
    }

    /**
     * Implemented in native code. Each one receives the pointer pair its wrapper was built with,
     * followed by the callback's arguments in serialized or plain form.
     */
    public static native void ConversionDataListener_onConversionDataFail(long pointer, long ctxPointer, byte[] error, String commonError);
    public static native void ConversionDataListener_onConversionDataSuccess(long pointer, long ctxPointer, byte[] conversionData);
    public static native void GenerateInviteLinkListener_onInviteLinkError(long pointer, long ctxPointer, String error);
    public static native void GenerateInviteLinkListener_onInviteLinkSuccess(long pointer, long ctxPointer, String inviteLink);
    public static native void OneLinkListener_onFetchOneLink(long pointer, long ctxPointer, byte[] data, String deeplinkValue, String matchType, String mediaSource, String campaign, String campaignId, String afSub1, String afSub2, String afSub3, String afSub4, String afSub5, boolean isDeferred);
    public static native void OneLinkListener_onOneLinkError(long pointer, long ctxPointer);
    public static native void OneLinkListener_onOneLinkNotFound(long pointer, long ctxPointer);

    /**
     * Unlike getImplementation, the entry points index the list directly: a handle out of range
     * throws IndexOutOfBoundsException, and an unlinked handle throws NullPointerException.
     */
    public static void addConversionDataListener(int handle, final long pointer, final long ctxPointer) {
         implementations.get(handle).addConversionDataListener(new NativeConversionDataListener(pointer, ctxPointer));
    }

    /**
     * Removal works only because the new wrapper equals the one registered with the same pointer
     * pair.
     */
    public static void removeConversionDataListener(int handle, final long pointer, final long ctxPointer) {
         implementations.get(handle).removeConversionDataListener(new NativeConversionDataListener(pointer, ctxPointer));
    }

    public static void addOneLinkListener(int handle, final long pointer, final long ctxPointer) {
         implementations.get(handle).addOneLinkListener(new NativeOneLinkListener(pointer, ctxPointer));
    }

    public static void removeOneLinkListener(int handle, final long pointer, final long ctxPointer) {
         implementations.get(handle).removeOneLinkListener(new NativeOneLinkListener(pointer, ctxPointer));
    }

    /**
     * Returns the serialized form; a null info from the implementation becomes a single true flag.
     */
    public static byte[] getPluginInfo(int handle) {
         return convert_AppsFlyerPluginInfo_To_ByteArray(implementations.get(handle).getPluginInfo());
    }

    public static void appsFlyerInit(int handle, String token, String appId, String host) {
         implementations.get(handle).appsFlyerInit(token, appId, host);
    }

    public static void startTracking(int handle) {
         implementations.get(handle).startTracking();
    }

    public static void stopTracking(int handle) {
         implementations.get(handle).stopTracking();
    }

    public static void setLogLevel(int handle, int logLevel) {
         implementations.get(handle).setLogLevel(logLevel);
    }

    public static void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int handle, int intervalSeconds) {
         implementations.get(handle).appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(intervalSeconds);
    }

    public static void setConsent(int handle, boolean forGDPR, boolean isUserAgreeToUsePersonalData, boolean isUserAgreeToReceivePersonalisedAds) {
         implementations.get(handle).setConsent(forGDPR, isUserAgreeToUsePersonalData, isUserAgreeToReceivePersonalisedAds);
    }

    public static void setSharingFilterForAllPartners(int handle) {
         implementations.get(handle).setSharingFilterForAllPartners();
    }

    public static void setCollectIMEI(int handle, boolean value) {
         implementations.get(handle).setCollectIMEI(value);
    }

    public static void setCollectAndroidID(int handle, boolean value) {
         implementations.get(handle).setCollectAndroidID(value);
    }

    /**
     * The native side sends event values as bytes, and ObjectMapper decodes them into a string map
     * before forwarding.
     */
    public static void appsFlyerEmit(int handle, String eventName, byte[] eventValues) {
         implementations.get(handle).appsFlyerEmit(eventName, ObjectMapper.convert_ByteArray_To_StringToStringMap(eventValues));
    }

    public static void appsFlyerEmit(int handle, String eventName, byte[] eventValues, double eventRevenue) {
         implementations.get(handle).appsFlyerEmit(eventName, ObjectMapper.convert_ByteArray_To_StringToStringMap(eventValues), eventRevenue);
    }

    public static String getAppsFlyerUID(int handle) {
         return implementations.get(handle).getAppsFlyerUID();
    }

    public static void appsFlyerSetCustomerId(int handle, String customerUserId) {
         implementations.get(handle).appsFlyerSetCustomerId(customerUserId);
    }

    /**
     * A new wrapper is created for each request, so the result reaches back the pointer pair given
     * with this particular call.
     */
    public static void generateInviteUrl(int handle, String baseDeepLink, String campaign, final long pointer, final long ctxPointer) {
         implementations.get(handle).generateInviteUrl(baseDeepLink, campaign, new NativeGenerateInviteLinkListener(pointer, ctxPointer));
    }
}
