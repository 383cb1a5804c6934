/*
 * Lets native code drive Java implementations of FacebookApiProtocol through integer handles.
 * link() asks the installed supplier for a new implementation and stores it in a shared list,
 * reusing the lowest slot freed by unlink(). The slot index it returns is the handle native code
 * passes to each other static method, which looks up that entry and forwards the call. Listener
 * arguments arrive as a pair of native pointers and are wrapped in adapter classes. When the
 * implementation calls back, an adapter posts the matching native method, with that same pointer
 * pair, through RenderingThreadRunner. initialize() must run before link(), because link() calls
 * the supplier without a null check.
 */
package com.ellelin.mobile.api;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AndroidFacebookApiProtocol extends ObjectMapper {
    /**
     * Slot table indexed by handle, where a null entry is a freed slot. The synchronized wrapper
     * makes single calls atomic, but link() still locks the list explicitly so that searching for
     * a free slot and filling it happen as one step.
     */
    private static List<FacebookApiProtocol> implementations = Collections.synchronizedList(new ArrayList<FacebookApiProtocol>());

    /**
     * Set by initialize(); if link() runs while this is still null it throws a
     * NullPointerException.
     */
    private static Supplier implementationSupplier;

    /**
     * The pointer pair is wrapped in a new adapter; the implementation later calls the adapter,
     * which passes the same pair back to the native callbacks.
     */
    public static void addDeepLinkListener(int instanceHandle, long pointer, long ctxPointer) {
        FacebookApiProtocol.DeepLinkListener convertedValue = new NativeDeepLinkListener(pointer, ctxPointer);
        // Forwarders like this one index the list directly: a handle out of range throws
        // IndexOutOfBoundsException, and an unlinked handle yields null and so a
        // NullPointerException.
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).addDeepLinkListener(convertedValue);
    }

    public static void addListener(int instanceHandle, long pointer, long ctxPointer) {
        FacebookApiProtocol.ProfileListener convertedValue = new NativeProfileListener(pointer, ctxPointer);
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).addListener(convertedValue);
    }

    public static boolean canVisitFacebook(int instanceHandle, String appLink, String url) {
        return AndroidFacebookApiProtocol.implementations.get(instanceHandle).canVisitFacebook(appLink, url);
    }

    public static void emitStatisticsEvent(int instanceHandle, String name, byte[] paramsByteArray) {
        String[] convertedParams;
        // String arrays cross the bridge packed into a byte array; the ObjectMapper helper unpacks
        // them before the call is forwarded.
        convertedParams = ObjectMapper.convert_ByteArray_To_StringArray(paramsByteArray);
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).emitStatisticsEvent(name, convertedParams);
    }

    public static void enableDebugLogging(int instanceHandle) {
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).enableDebugLogging();
    }

    public static String getAccessToken(int instanceHandle) {
        return AndroidFacebookApiProtocol.implementations.get(instanceHandle).getAccessToken();
    }

    public static String getFirstName(int instanceHandle) {
        return AndroidFacebookApiProtocol.implementations.get(instanceHandle).getFirstName();
    }

    public static String getId(int instanceHandle) {
        return AndroidFacebookApiProtocol.implementations.get(instanceHandle).getId();
    }

    /**
     * Unlike the forwarders, this checks the range first and reports the bad handle in the
     * message; a slot freed by unlink() is in range, so it returns null.
     */
    public static FacebookApiProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= AndroidFacebookApiProtocol.implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return AndroidFacebookApiProtocol.implementations.get(handle);
    }

    public static String getLastName(int instanceHandle) {
        return AndroidFacebookApiProtocol.implementations.get(instanceHandle).getLastName();
    }

    public static byte[] getProfilePicture(int instanceHandle) {
        return AndroidFacebookApiProtocol.implementations.get(instanceHandle).getProfilePicture();
    }

    public static String getSdkVersion(int instanceHandle) {
        return AndroidFacebookApiProtocol.implementations.get(instanceHandle).getSdkVersion();
    }

    /**
     * Replaces the factory used by later link() calls only; implementations already stored keep
     * their handles.
     */
    public static void initialize(Supplier supplier) {
        AndroidFacebookApiProtocol.implementationSupplier = supplier;
    }

    public static boolean isLoggedIn(int instanceHandle) {
        return AndroidFacebookApiProtocol.implementations.get(instanceHandle).isLoggedIn();
    }

    public static int link() {
        int handle;
        // The supplier runs before the lock is taken, so building an implementation never holds up
        // other threads using the list.
        FacebookApiProtocol implementation = implementationSupplier.get();
        synchronized (AndroidFacebookApiProtocol.implementations) {
            // Example: with the list [A, null, C] this finds 1 and the new implementation goes
            // into slot 1; with [A, B] it finds -1 and the append branch gives handle 2.
            handle = AndroidFacebookApiProtocol.implementations.indexOf(null);
            if (handle < 0) {
                // Reading size before add makes the handle equal the index the append lands at.
                handle = AndroidFacebookApiProtocol.implementations.size();
                AndroidFacebookApiProtocol.implementations.add(implementation);
            } else {
                AndroidFacebookApiProtocol.implementations.set(handle, implementation);
            }
        }
        return handle;
    }

    public static void login(int instanceHandle, long pointer, long ctxPointer) {
        // The outcome of the login comes back through onSuccess or onFail on this adapter.
        FacebookApiProtocol.LoginListener convertedValue = new NativeLoginListener(pointer, ctxPointer);
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).login(convertedValue);
    }

    public static void logout(int instanceHandle) {
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).logout();
    }

    public static void removeDeepLinkListener(int instanceHandle, long pointer, long ctxPointer) {
        // A fresh adapter is built for removal; it equals the one added with the same pointer
        // pair, because equals compares both pointers, so a lookup by equals or hashCode can match
        // it.
        FacebookApiProtocol.DeepLinkListener convertedValue = new NativeDeepLinkListener(pointer, ctxPointer);
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).removeDeepLinkListener(convertedValue);
    }

    public static void removeListener(int instanceHandle, long pointer, long ctxPointer) {
        FacebookApiProtocol.ProfileListener convertedValue = new NativeProfileListener(pointer, ctxPointer);
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).removeListener(convertedValue);
    }

    /**
     * This overload gives no completion callback; the one below reports success or error through a
     * NativeInitListener.
     */
    public static void sdkInit(int instanceHandle) {
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).sdkInit();
    }

    public static void sdkInit(int instanceHandle, long pointer, long ctxPointer) {
        FacebookApiProtocol.InitListener convertedValue = new NativeInitListener(pointer, ctxPointer);
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).sdkInit(convertedValue);
    }

    public static void setAdvertiserIdCollectionEnabled(int instanceHandle, boolean enabled) {
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).setAdvertiserIdCollectionEnabled(enabled);
    }

    public static void setAdvertiserTrackingEnabled(int instanceHandle, boolean enabled) {
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).setAdvertiserTrackingEnabled(enabled);
    }

    public static void setAutoInitEnabled(int instanceHandle, boolean enabled) {
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).setAutoInitEnabled(enabled);
    }

    public static void setAutoLogAppEventsEnabled(int instanceHandle, boolean enabled) {
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).setAutoLogAppEventsEnabled(enabled);
    }

    public static void setDataProcessingOptions(int instanceHandle, byte[] optionsByteArray, int country, int state) {
        String[] convertedOptions;
        // The options are unpacked the same way as event params, while country and state are
        // passed on unchanged.
        convertedOptions = ObjectMapper.convert_ByteArray_To_StringArray(optionsByteArray);
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).setDataProcessingOptions(convertedOptions, country, state);
    }

    /**
     * The bounds check and the write are separate calls on the list rather than one locked step.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= AndroidFacebookApiProtocol.implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        // The slot is set to null instead of removed, so indices, and with them the handles of
        // other implementations, stay valid, and link() can later reuse this slot. Unlinking a
        // handle twice just writes null again.
        AndroidFacebookApiProtocol.implementations.set(handle, null);
    }

    public static void visitFacebook(int instanceHandle, String appLink, String url) {
        AndroidFacebookApiProtocol.implementations.get(instanceHandle).visitFacebook(appLink, url);
    }

    /**
     * Native callbacks. Each receives back the pointer pair an adapter was built from, followed by
     * the event data; maps travel as byte arrays.
     */
    public static native void DeepLinkListener_onFetchDeepLink(long pointer, long ctxPointer, String url, String targetUrl, String ref, byte[] extrasByteArray);

    public static native void DeepLinkListener_onFetchDeferredDeepLink(long pointer, long ctxPointer, String url, String targetUrl, String ref, byte[] extrasByteArray);

    public static native void InitListener_onError(long pointer, long ctxPointer, String error, String errorDescription);

    public static native void InitListener_onSuccess(long pointer, long ctxPointer);

    public static native void LoginListener_onFail(long pointer, long ctxPointer);

    public static native void LoginListener_onSuccess(long pointer, long ctxPointer);

    public static native void ProfileListener_onChanged(long pointer, long ctxPointer);

    /**
     * Factory link() calls once per new handle.
     */
    public interface Supplier {
        FacebookApiProtocol get();
    }

    /**
     * Adapter that turns deep-link callbacks into native calls; two instances are equal when both
     * pointers match, so they can be added and removed by value.
     */
    private static class NativeDeepLinkListener implements FacebookApiProtocol.DeepLinkListener {
        private final long ctxPointer;
        private final long pointer;

        NativeDeepLinkListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof AndroidFacebookApiProtocol.NativeDeepLinkListener) && this.pointer == ((AndroidFacebookApiProtocol.NativeDeepLinkListener)obj).pointer && this.ctxPointer == ((AndroidFacebookApiProtocol.NativeDeepLinkListener)obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, since equal pairs give equal hashes. Example: the pairs (1,
            // 2) and (2, 1) XOR to the same hash but are not equal, because equals compares field
            // by field.
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        @Override
        public void onFetchDeepLink(final String url, final String targetUrl, final String ref, final Map<String, String> extras) {
            byte[] extrasByteArray;
            // The extras map is encoded on the calling thread before posting, so the Runnable only
            // carries the byte array and the strings.
            extrasByteArray = ObjectMapper.convert_StringToStringMap_To_ByteArray(extras);
            // The native call is wrapped in a Runnable and handed to RenderingThreadRunner instead
            // of being made inline on the caller's thread.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidFacebookApiProtocol.DeepLinkListener_onFetchDeepLink((NativeDeepLinkListener.this).pointer, (NativeDeepLinkListener.this).ctxPointer, url, targetUrl, ref, extrasByteArray);
                }
            });
        }

        @Override
        public void onFetchDeferredDeepLink(final String url, final String targetUrl, final String ref, final Map<String, String> extras) {
            byte[] extrasByteArray;
            // Same encoding and posting as onFetchDeepLink, but it targets the deferred-link
            // native callback.
            extrasByteArray = ObjectMapper.convert_StringToStringMap_To_ByteArray(extras);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidFacebookApiProtocol.DeepLinkListener_onFetchDeferredDeepLink((NativeDeepLinkListener.this).pointer, (NativeDeepLinkListener.this).ctxPointer, url, targetUrl, ref, extrasByteArray);
                }
            });
        }
    }

    /**
     * Profile-change adapter built from the pointer pair given to addListener or removeListener;
     * it has the same by-value equality as the deep-link adapter.
     */
    private static class NativeProfileListener implements FacebookApiProtocol.ProfileListener {
        private final long ctxPointer;
        private final long pointer;

        NativeProfileListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof AndroidFacebookApiProtocol.NativeProfileListener) && this.pointer == ((AndroidFacebookApiProtocol.NativeProfileListener)obj).pointer && this.ctxPointer == ((AndroidFacebookApiProtocol.NativeProfileListener)obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        @Override
        public void onChanged() {
            // onChanged carries no data, so only the pointer pair reaches native code.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidFacebookApiProtocol.ProfileListener_onChanged((NativeProfileListener.this).pointer, (NativeProfileListener.this).ctxPointer);
                }
            });
        }
    }

    /**
     * Adapter for the sdkInit overload that takes a callback; the error strings are passed to
     * native code as received.
     */
    private static class NativeInitListener implements FacebookApiProtocol.InitListener {
        private final long ctxPointer;
        private final long pointer;

        NativeInitListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof AndroidFacebookApiProtocol.NativeInitListener) && this.pointer == ((AndroidFacebookApiProtocol.NativeInitListener)obj).pointer && this.ctxPointer == ((AndroidFacebookApiProtocol.NativeInitListener)obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        @Override
        public void onError(final String error, final String errorDescription) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidFacebookApiProtocol.InitListener_onError((NativeInitListener.this).pointer, (NativeInitListener.this).ctxPointer, error, errorDescription);
                }
            });
        }

        @Override
        public void onSuccess() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidFacebookApiProtocol.InitListener_onSuccess((NativeInitListener.this).pointer, (NativeInitListener.this).ctxPointer);
                }
            });
        }
    }

    /**
     * Adapter for login(); each outcome is posted through RenderingThreadRunner to its own native
     * method.
     */
    private static class NativeLoginListener implements FacebookApiProtocol.LoginListener {
        private final long ctxPointer;
        private final long pointer;

        NativeLoginListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof AndroidFacebookApiProtocol.NativeLoginListener) && this.pointer == ((AndroidFacebookApiProtocol.NativeLoginListener)obj).pointer && this.ctxPointer == ((AndroidFacebookApiProtocol.NativeLoginListener)obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        @Override
        public void onFail() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidFacebookApiProtocol.LoginListener_onFail((NativeLoginListener.this).pointer, (NativeLoginListener.this).ctxPointer);
                }
            });
        }

        @Override
        public void onSuccess() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidFacebookApiProtocol.LoginListener_onSuccess((NativeLoginListener.this).pointer, (NativeLoginListener.this).ctxPointer);
                }
            });
        }
    }
}
