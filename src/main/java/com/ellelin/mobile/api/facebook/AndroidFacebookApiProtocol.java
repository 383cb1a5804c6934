/*
 * A static, handle-based bridge lets native code drive FacebookApiProtocol implementations.
 * initialize stores a supplier, and link asks it for a new implementation, stores it in a shared
 * list and returns its index as the handle. Each forwarding method looks up the implementation by
 * handle, decodes byte-array arguments with converters inherited from ObjectMapper, and passes the
 * call on. Callbacks return through Native*Listener wrappers that hold two native values and hand
 * a native method call to a RenderingThreadRunner. initialize must be called before link, because
 * link calls the stored supplier directly.
 */
package com.ellelin.mobile.api.facebook;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so every handle shares one registry and one supplier for the whole
 * process.
 */
public final class AndroidFacebookApiProtocol extends ObjectMapper {

    // Supplier interface and fields

    public interface Supplier {
        FacebookApiProtocol get();
    }

    /**
     * A handle is an index into this list, and a null entry marks a freed slot that link can hand
     * out again; the synchronized wrapper guards single calls, while link adds its own lock for
     * its search-then-insert step.
     */
    private static List<FacebookApiProtocol> implementations = Collections.synchronizedList(new ArrayList<>());
    /**
     * Stays null until initialize runs, so an earlier link call throws a NullPointerException.
     */
    private static Supplier implementationSupplier;

    // Initialization

    public static void initialize(Supplier supplier) {
        // A later call replaces the supplier for future link calls only; implementations already
        // in the list keep their handles.
        implementationSupplier = supplier;
    }

    /**
     * The lowest freed slot is reused before the list grows, so with [A, null, B] the new
     * implementation goes to index 1 and 1 is returned, while with [A, B] it is appended and 2 is
     * returned.
     */
    public static int link() {
        // The supplier runs outside the lock, so every call creates one implementation even when
        // several threads link at once.
        FacebookApiProtocol implementation = implementationSupplier.get();
        // The null search and the insert must happen under one lock, or two concurrent calls could
        // both claim the same free slot.
        synchronized (implementations) {
            int index = implementations.indexOf(null);
            if (index < 0) {
                index = implementations.size();
                implementations.add(implementation);
            } else {
                implementations.set(index, implementation);
            }
            return index;
        }
    }

    public static void unlink(int handle) {
        assertHandle(handle);
        // The slot is nulled rather than removed so the indices of other handles stay valid; the
        // next link may give this same number to a new implementation.
        implementations.set(handle, null);
    }

    public static FacebookApiProtocol getImplementation(int handle) {
        // assertHandle checks only the range, so an unlinked handle returns null here rather than
        // throwing.
        assertHandle(handle);
        return implementations.get(handle);
    }

    // Other methods

    public static void addDeepLinkListener(int handle, final long pointer, final long ctxPointer) {
        // A fresh wrapper is built for each call, and removeDeepLinkListener can still match it
        // because wrappers compare by their two native values; like the other forwarders, this one
        // skips assertHandle, so a bad index fails inside the list lookup.
        DeepLinkListener listener = new NativeDeepLinkListener(pointer, ctxPointer);
        implementations.get(handle).addDeepLinkListener(listener);
    }

    public static void addListener(int handle, final long pointer, final long ctxPointer) {
        ProfileListener listener = new NativeProfileListener(pointer, ctxPointer);
        implementations.get(handle).addListener(listener);
    }

    public static boolean canVisitFacebook(int handle, String url, String fallbackUrl) {
        return implementations.get(handle).canVisitFacebook(url, fallbackUrl);
    }

    public static void clearUserData(int handle) {
        implementations.get(handle).clearUserData();
    }

    public static void emitStatisticsEvent(int handle, String eventName, byte[] param) {
        // The event parameters arrive as encoded bytes and are decoded into a string map before
        // forwarding.
        Map<String, String> params = convert_ByteArray_To_StringToStringMap(param);
        implementations.get(handle).emitStatisticsEvent(eventName, params);
    }

    public static void enableDebugLogging(int handle) {
        implementations.get(handle).enableDebugLogging();
    }

    public static String getAccessToken(int handle) {
        return implementations.get(handle).getAccessToken();
    }

    public static String getFirstName(int handle) {
        return implementations.get(handle).getFirstName();
    }

    public static String getId(int handle) {
        return implementations.get(handle).getId();
    }

    public static String getLastName(int handle) {
        return implementations.get(handle).getLastName();
    }

    public static byte[] getProfilePicture(int handle) {
        return implementations.get(handle).getProfilePicture();
    }

    public static String getUserData(int handle) {
        return implementations.get(handle).getUserData();
    }

    public static void login(int handle, final long pointer, final long ctxPointer) {
        LoginListener listener = new NativeLoginListener(pointer, ctxPointer);
        implementations.get(handle).login(listener);
    }

    public static void logout(int handle) {
        implementations.get(handle).logout();
    }

    public static void removeDeepLinkListener(int handle, final long pointer, final long ctxPointer) {
        // Removal works on value equality: this new wrapper equals the registered one when both
        // native values match.
        DeepLinkListener listener = new NativeDeepLinkListener(pointer, ctxPointer);
        implementations.get(handle).removeDeepLinkListener(listener);
    }

    public static void removeListener(int handle, final long pointer, final long ctxPointer) {
        ProfileListener listener = new NativeProfileListener(pointer, ctxPointer);
        implementations.get(handle).removeListener(listener);
    }

    public static void sdkInit(int handle, final long pointer, final long ctxPointer) {
        // This overload passes a listener that reports the result back to native code, while the
        // overload without arguments passes none.
        InitListener listener = new NativeInitListener(pointer, ctxPointer);
        implementations.get(handle).sdkInit(listener);
    }

    public static boolean isLoggedIn(int handle) {
        return implementations.get(handle).isLoggedIn();
    }

    public static void setDataProcessingOptions(int handle, byte[] options, int country, int state) {
        // The options arrive as an encoded byte array; country and state pass through unchanged.
        String[] decodedOptions = convert_ByteArray_To_StringArray(options);
        implementations.get(handle).setDataProcessingOptions(decodedOptions, country, state);
    }

    public static void setUserData(int handle, String email, String firstName, String lastName, String phone, String dateOfBirth, String gender, String city, String state, String zip, String country) {
        implementations.get(handle).setUserData(email, firstName, lastName, phone, dateOfBirth, gender, city, state, zip, country);
    }

    public static void sdkInit(int handle) {
        implementations.get(handle).sdkInit();
    }

    public static void setAdvertiserIdCollectionEnabled(int handle, boolean enabled) {
        implementations.get(handle).setAdvertiserIdCollectionEnabled(enabled);
    }

    public static void setAdvertiserTrackingEnabled(int handle, boolean enabled) {
        implementations.get(handle).setAdvertiserTrackingEnabled(enabled);
    }

    public static void setAutoInitEnabled(int handle, boolean enabled) {
        implementations.get(handle).setAutoInitEnabled(enabled);
    }

    public static void setAutoLogAppEventsEnabled(int handle, boolean enabled) {
        implementations.get(handle).setAutoLogAppEventsEnabled(enabled);
    }

    public static byte[] getPluginInfo(int handle) {
        // The returned info is serialized, and a null result is encoded rather than dereferenced.
        return convert_FacebookPluginInfo_To_ByteArray(
          implementations.get(handle).getPluginInfo()
        );
    }

    public static void visitFacebook(int handle, String url, String fallbackUrl) {
        implementations.get(handle).visitFacebook(url, fallbackUrl);
    }

    private static byte[] convert_FacebookPluginInfo_To_ByteArray(FacebookPluginInfo obj) {
        MemoryOutputStream out = new MemoryOutputStream();
        writeFacebookPluginInfo(obj, out);
        return out.getByteArray();
    }

    /**
     * The layout is a null flag followed by the payload: a null object writes only true, and any
     * other object writes false and then its sdkVersion string.
     */
    private static void writeFacebookPluginInfo(FacebookPluginInfo obj, MemoryOutputStream out) {
        if (obj == null) {
            out.writeBoolean(true);
            return;
        }

        out.writeBoolean(false);
        writeString(obj.getSdkVersion(), out);
    }

    private static void assertHandle(int handle) {
        // With three entries, handles 0 to 2 pass and 3 or -1 throw; a nulled slot still passes.
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
    }


    // Nested classes

    private static class NativeDeepLinkListener implements DeepLinkListener {
        /**
         * The two values are opaque to Java and are only passed back unchanged to the native
         * callbacks.
         */
        private final long pointer;
        private final long ctxPointer;

        NativeDeepLinkListener(long pointer, long ctxPointer) {
          this.pointer = pointer;
          this.ctxPointer = ctxPointer;
        }

        /**
         * Value equality on both native values lets a freshly built wrapper find and remove one
         * registered earlier.
         */
        @Override
        public boolean equals(Object obj) {
          return obj instanceof NativeDeepLinkListener &&
              this.pointer == ((NativeDeepLinkListener) obj).pointer &&
              this.ctxPointer == ((NativeDeepLinkListener) obj).ctxPointer;
        }

        @Override
        public int hashCode() {
          // Built from the same two fields as equals, so equal wrappers hash alike in hash-based
          // collections.
          return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        @Override
        public void onFetchDeepLink(String scheme, String host, String path, Map<String, String> queryParams) {
          // The map is encoded on the calling thread, so the posted task captures only the bytes
          // and not the map.
          final byte[] encodedQueryParams = convert_StringToStringMap_To_ByteArray(queryParams);
          // The native callback is not invoked directly; it is handed to a RenderingThreadRunner.
          new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
              DeepLinkListener_onFetchDeepLink(pointer, ctxPointer, scheme, host, path, encodedQueryParams);
            }
          });

        }

        @Override
        public void onFetchDeferredDeepLink(String scheme, String host, String path, Map<String, String> queryParams) {
          final byte[] encodedQueryParams = convert_StringToStringMap_To_ByteArray(queryParams);
          new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
              DeepLinkListener_onFetchDeferredDeepLink(pointer, ctxPointer, scheme, host, path, encodedQueryParams);
            }
          });

        }
    }

    /**
     * Wraps native profile-change callbacks, with the same native-value equality as the deep-link
     * wrapper.
     */
    private static class NativeProfileListener implements ProfileListener {
        private final long pointer;
        private final long ctxPointer;

        NativeProfileListener(long pointer, long ctxPointer) {
          this.pointer = pointer;
          this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
          return obj instanceof NativeProfileListener &&
              this.pointer == ((NativeProfileListener) obj).pointer &&
              this.ctxPointer == ((NativeProfileListener) obj).ctxPointer;
        }

        @Override
        public int hashCode() {
          return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        @Override
        public void onChanged() {
          new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
              ProfileListener_onChanged(pointer, ctxPointer);
            }
          });

        }
    }

    /**
     * Wraps a native login callback; login builds a new one for each call.
     */
    private static class NativeLoginListener implements LoginListener {
        private final long pointer;
        private final long ctxPointer;

        NativeLoginListener(long pointer, long ctxPointer) {
          this.pointer = pointer;
          this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
          return obj instanceof NativeLoginListener &&
              this.pointer == ((NativeLoginListener) obj).pointer &&
              this.ctxPointer == ((NativeLoginListener) obj).ctxPointer;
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
              LoginListener_onFail(pointer, ctxPointer);
            }
          });

        }

        @Override
        public void onSuccess(String userToken) {
          new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
              LoginListener_onSuccess(pointer, ctxPointer, userToken);
            }
          });

        }
    }

    /**
     * Wraps the native init callback; errors are forwarded as a name and a details string.
     */
    private static class NativeInitListener implements InitListener {
        private final long pointer;
        private final long ctxPointer;

        NativeInitListener(long pointer, long ctxPointer) {
          this.pointer = pointer;
          this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
          return obj instanceof NativeInitListener &&
              this.pointer == ((NativeInitListener) obj).pointer &&
              this.ctxPointer == ((NativeInitListener) obj).ctxPointer;
        }

        @Override
        public int hashCode() {
          return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        @Override
        public void onError(String errorName, String details) {
          new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
              InitListener_onError(pointer, ctxPointer, errorName, details);
            }
          });

        }

        @Override
        public void onSuccess() {
          new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
              InitListener_onSuccess(pointer, ctxPointer);
            }
          });

        }
    }

    // Native methods

    public static native void DeepLinkListener_onFetchDeepLink(long pointer, long ctxPointer, String scheme, String host, String path, byte[] queryParams);

    /**
     * Implemented in native code; the same two values that were given at registration identify the
     * receiver.
     */
    public static native void DeepLinkListener_onFetchDeferredDeepLink(long pointer, long ctxPointer, String scheme, String host, String path, byte[] queryParams);

    public static native void LoginListener_onFail(long pointer, long ctxPointer);

    public static native void LoginListener_onSuccess(long pointer, long ctxPointer, String userToken);

    public static native void InitListener_onError(long pointer, long ctxPointer, String errorName, String details);

    public static native void InitListener_onSuccess(long pointer, long ctxPointer);

    public static native void ProfileListener_onChanged(long pointer, long ctxPointer);
}
