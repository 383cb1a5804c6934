/*
 * Keeps a registry of AppsFlyerProtocol instances addressed by integer handles and exposes static
 * methods that take a handle and forward to the matching instance. initialize stores the supplier,
 * link asks it for a new instance and returns its slot, and unlink empties the slot so later links
 * can reuse it while other handles keep their index. OneLink results come back through
 * NativeOneLinkListener, which carries two native values and hands each callback to the native
 * methods declared here via a RenderingThreadRunner.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AndroidAppsFlyerProtocol extends ObjectMapper {

    /**
     * Slots are never removed, only set to null, so a handle keeps pointing at its instance until
     * unlinked; each single list call is synchronized by the wrapper.
     */
    private static List<AppsFlyerProtocol> implementations = Collections.synchronizedList(new ArrayList<AppsFlyerProtocol>());
    /**
     * Null until initialize runs; link calls it without a check, so initialize must come first.
     */
    private static Supplier implementationSupplier;

    public interface Supplier {
        AppsFlyerProtocol get();
    }

    public static void addOneLinkListener(int handle, long pointer, long ctxPointer) {

        NativeOneLinkListener listener = new NativeOneLinkListener(pointer, ctxPointer);
        // Unlike getImplementation, these forwarders do no range check: an out-of-range handle
        // throws the list's IndexOutOfBoundsException, and an unlinked handle finds a null entry,
        // so the call throws NullPointerException.
        implementations.get(handle).addOneLinkListener(listener);
    }

    public static void appsFlyerEmit(int handle, String event, byte[] params, double value) {

        // The bytes are decoded by ObjectMapper into the flat key/value string array that
        // appsFlyerEmit expects.
        String[] _params =  ObjectMapper.convert_ByteArray_To_StringArray(params);

        implementations.get(handle).appsFlyerEmit(event, _params, value);
    }

    public static void appsFlyerInit(int handle, String trackerId, String appId) {
        implementations.get(handle).appsFlyerInit(trackerId, appId);
    }

    public static void appsFlyerSetCustomerId(int handle, String customerId) {
        implementations.get(handle).appsFlyerSetCustomerId(customerId);
    }

    public static void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int handle, int timeoutInterval) {
        implementations.get(handle).appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(timeoutInterval);
    }

    public static String getAppsFlyerUID(int handle) {
        return implementations.get(handle).getAppsFlyerUID();
    }

    public static AppsFlyerProtocol getImplementation(int index) {
        if (index < 0 || index >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + index);
        }
        return implementations.get(index);
    }

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    /**
     * Synchronized so two concurrent links cannot pick the same free slot. Example: with slots [A,
     * null, C], indexOf(null) is 1, the new instance goes there and 1 is returned; with [A, B], it
     * is appended and 2 is returned.
     */
    public static synchronized int link() {
        int idx = implementations.indexOf(null);
        if (idx < 0) {
            idx = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(idx, implementationSupplier.get());
        }

        return idx;
    }

    public static void removeOneLinkListener(int handle) {
        implementations.get(handle).removeOneLinkListener();
    }

    public static void setCollectAndroidID(int handle, boolean isCollect) {
        implementations.get(handle).setCollectAndroidID(isCollect);
    }

    public static void setCollectIMEI(int handle, boolean isCollect) {
        implementations.get(handle).setCollectIMEI(isCollect);
    }

    public static void setLogLevel(int handle, int logLevel) {
        implementations.get(handle).setLogLevel(logLevel);
    }

    public static void setSharingFilterForAllPartners(int handle) {
        implementations.get(handle).setSharingFilterForAllPartners();
    }

    public static void startTracking(int handle) {
        implementations.get(handle).startTracking();
    }

    public static void stopTracking(int handle, boolean isStopTracking) {
        implementations.get(handle).stopTracking(isStopTracking);
    }

    public static void unlink(int index) {
        if (index < 0 || index >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + index);
        }

        // Setting null instead of removing keeps every later handle pointing at its own instance.
        implementations.set(index, null);
    }

    /**
     * Implemented natively; pointer and ctxPointer are the values given to addOneLinkListener,
     * passed back unchanged.
     */
    public static native void OneLinkListener_onFetchOneLink(long pointer, long ctxPointer, byte[] clickEvent, String deeplinkValue, String matchType, String mediaSource, String campaign, String campaignId, String afSub1, String afSub2, String afSub3, String afSub4, String afSub5, boolean isDeferred);

    public static native void OneLinkListener_onOneLinkError(long pointer, long ctxPointer);

    public static native void OneLinkListener_onOneLinkNotFound(long pointer, long ctxPointer);

    /**
     * Wraps the two native values given to addOneLinkListener; equality and hashing use both, so
     * two wrappers of the same pair count as the same listener.
     */
    private static class NativeOneLinkListener implements OneLinkListener {

        private final long pointer;
        private final long ctxPointer;

        NativeOneLinkListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof NativeOneLinkListener) {
                NativeOneLinkListener that = (NativeOneLinkListener) other;
                return this.pointer == that.pointer && this.ctxPointer == that.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFetchOneLink(Map<String, String> clickEventMap, final String deeplinkValue, final String matchType, final String mediaSource, final String campaign, final String campaignId, final String afSub1, final String afSub2, final String afSub3, final String afSub4, final String afSub5, final boolean isDeferred) {
            // The click-event map is encoded to bytes before the deferred call, so the runnable
            // carries only the byte array and the strings.
            final byte[] clickEvent = ObjectMapper.convert_StringToStringMap_To_ByteArray(clickEventMap);

            // Each callback builds its own RenderingThreadRunner and sends the native call through
            // it rather than calling native code directly from the caller.
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    OneLinkListener_onFetchOneLink(pointer, ctxPointer, clickEvent, deeplinkValue, matchType, mediaSource, campaign, campaignId, afSub1, afSub2, afSub3, afSub4, afSub5, isDeferred);
                }
            });
        }

        @Override
        public void onOneLinkError() {
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    OneLinkListener_onOneLinkError(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void onOneLinkNotFound() {
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    OneLinkListener_onOneLinkNotFound(pointer, ctxPointer);
                }
            });
        }
    }
}
