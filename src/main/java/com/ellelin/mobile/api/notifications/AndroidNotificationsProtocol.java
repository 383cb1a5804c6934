/*
 * Lets a native caller drive Java NotificationsProtocol implementations through integer handles
 * kept in a static table. initialize() must install a Supplier before link(), which fills a free
 * or new slot and returns its index; unlink() clears that slot again. Every static entry point
 * looks up the implementation by handle and forwards the call. Native callbacks arrive as a
 * pointer plus a context pointer, which a matching wrapper class holds. When the wrapper is called
 * back, it turns any enum result into bytes (a null flag, then the ordinal) and hands the native
 * call to a RenderingThreadRunner.
 */
package com.ellelin.mobile.api.notifications;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public final class AndroidNotificationsProtocol extends ObjectMapper {

    /**
     * Set only by initialize(); link() calls it for every slot it fills, so calling link() while
     * this is still null throws NullPointerException.
     */
    private static Supplier implementationSupplier;
    // Linked implementations, indexed by the handle returned from link(); unlinked slots hold null
    private static List<NotificationsProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    /**
     * Holds the native callback target as a pointer plus context pointer. Equality and hashing use
     * both values, so two wrappers built from the same pair are interchangeable in collections.
     */
    private static class NativeAuthorizationStatusCompletionHandler implements AuthorizationStatusCompletionHandler {

        NativeAuthorizationStatusCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativeAuthorizationStatusCompletionHandler &&
                    pointer == ((NativeAuthorizationStatusCompletionHandler) obj).pointer &&
                    ctxPointer == ((NativeAuthorizationStatusCompletionHandler) obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            // Mixes both pointers with XOR, which agrees with equals; for example, a pair whose
            // two values are equal always hashes to 0, which is legal but collides.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void handleAuthorizationStatus(final AuthorizationStatus status) {

        // The status is serialized here, on the calling thread, so the Runnable captures only
        // bytes; a null status becomes just the null flag.
        final byte[] authorizationStatusBytes = convert_AuthorizationStatus_To_ByteArray(status);
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                // Runs inside the Runnable, so the native call happens when the runner executes
                // it, not during handleAuthorizationStatus itself.
                AuthorizationStatusCompletionHandler_handleAuthorizationStatus(pointer, ctxPointer, authorizationStatusBytes);
            }
        });
    }

        private final long pointer;
        private final long ctxPointer;
    }

    /**
     * Native-backed listener for a notification's user info; the map result is converted with the
     * string-map encoder inherited from ObjectMapper.
     */
    private static class NativeNotificationUserInfoListener implements NotificationUserInfoListener {

        NativeNotificationUserInfoListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativeNotificationUserInfoListener &&
                    pointer == ((NativeNotificationUserInfoListener) obj).pointer &&
                    ctxPointer == ((NativeNotificationUserInfoListener) obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onSuccess(final java.util.Map<String, String> userInfo) {

        // Conversion happens before the runner is invoked, so later changes to the caller's map do
        // not affect the bytes sent.
        final byte[] userInfoBytes = convert_StringToStringMap_To_ByteArray(userInfo);
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                NotificationUserInfoListener_onSuccess(pointer, ctxPointer, userInfoBytes);
            }
        });
    }

        private final long pointer;
        private final long ctxPointer;
    }

    /**
     * Value equality matters here: removeNotificationAppStartListener builds a new wrapper, and it
     * equals the one built by setNotificationAppStartListener only because both carry the same
     * pointer pair.
     */
    private static class NativeNotificationAppStartListener implements NotificationAppStartListener {

        NativeNotificationAppStartListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativeNotificationAppStartListener &&
                    pointer == ((NativeNotificationAppStartListener) obj).pointer &&
                    ctxPointer == ((NativeNotificationAppStartListener) obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onStartFromNotification(final byte[] notificationData) {

        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                // The notification payload is already bytes, so it is passed through without
                // conversion.
                NotificationAppStartListener_onStartFromNotification(pointer, ctxPointer, notificationData);
            }
        });
    }

        private final long pointer;
        private final long ctxPointer;
    }

    /**
     * Reports remote registration; failure sends the error as bytes with the description string
     * unchanged, and success sends the id string.
     */
    private static class NativeRemoteRegistrationListener implements RemoteRegistrationListener {

        NativeRemoteRegistrationListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativeRemoteRegistrationListener &&
                    pointer == ((NativeRemoteRegistrationListener) obj).pointer &&
                    ctxPointer == ((NativeRemoteRegistrationListener) obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFail(final NotificationsError error, final String description) {

        // A null error is still encoded, as the null flag alone, so the native side always
        // receives a non-null array.
        final byte[] errorBytes = convert_NotificationsError_To_ByteArray(error);
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                RemoteRegistrationListener_onFail(pointer, ctxPointer, errorBytes, description);
            }
        });
    }

        @Override
        public void onSuccess(final String id) {

        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                RemoteRegistrationListener_onSuccess(pointer, ctxPointer, id);
            }
        });
    }

        private final long pointer;
        private final long ctxPointer;
    }

    /**
     * Same failure path as the remote listener, but success carries no value, so only the pointer
     * pair crosses to native code.
     */
    private static class NativeLocalRegistrationListener implements LocalRegistrationListener {

        NativeLocalRegistrationListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativeLocalRegistrationListener &&
                    pointer == ((NativeLocalRegistrationListener) obj).pointer &&
                    ctxPointer == ((NativeLocalRegistrationListener) obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFail(final NotificationsError error, final String description) {

        final byte[] errorBytes = convert_NotificationsError_To_ByteArray(error);
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                LocalRegistrationListener_onFail(pointer, ctxPointer, errorBytes, description);
            }
        });
    }

        @Override
        public void onSuccess() {

        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                LocalRegistrationListener_onSuccess(pointer, ctxPointer);
            }
        });
    }

        private final long pointer;
        private final long ctxPointer;
    }

    /**
     * Carries the previews status result, encoded with the same null-flag-plus-ordinal layout as
     * the other enums.
     */
    private static class NativePreviewStatusCompletionHandler implements PreviewStatusCompletionHandler {

        NativePreviewStatusCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativePreviewStatusCompletionHandler &&
                    pointer == ((NativePreviewStatusCompletionHandler) obj).pointer &&
                    ctxPointer == ((NativePreviewStatusCompletionHandler) obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void handlePreviewStatus(final NotificationPreviewsStatus previewStatus) {

        final byte[] previewsStatusBytes = convert_NotificationPreviewsStatus_To_ByteArray(previewStatus);
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                PreviewStatusCompletionHandler_handlePreviewStatus(pointer, ctxPointer, previewsStatusBytes);
            }
        });
    }

        private final long pointer;
        private final long ctxPointer;
    }

    /**
     * Used by both scheduleLocalNotification overloads; success reports the int uid as a plain
     * int, with no encoding.
     */
    private static class NativeScheduleListener implements ScheduleListener {

        NativeScheduleListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativeScheduleListener &&
                    pointer == ((NativeScheduleListener) obj).pointer &&
                    ctxPointer == ((NativeScheduleListener) obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFail(final NotificationsError error, final String description) {

        final byte[] errorBytes = convert_NotificationsError_To_ByteArray(error);
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                ScheduleListener_onFail(pointer, ctxPointer, errorBytes, description);
            }
        });
    }

        @Override
        public void onSuccess(final int uid) {

        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                ScheduleListener_onSuccess(pointer, ctxPointer, uid);
            }
        });
    }

        private final long pointer;
        private final long ctxPointer;
    }

    /**
     * Shared by the alert, badge, critical alert and sound setting queries, which all report a
     * NotificationStatus.
     */
    private static class NativeSettingCompletionHandler implements SettingCompletionHandler {

        NativeSettingCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativeSettingCompletionHandler &&
                    pointer == ((NativeSettingCompletionHandler) obj).pointer &&
                    ctxPointer == ((NativeSettingCompletionHandler) obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void handleSettingStatus(final NotificationStatus notificationsSetting) {

        final byte[] statusBytes = convert_NotificationStatus_To_ByteArray(notificationsSetting);
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                SettingCompletionHandler_handleSettingStatus(pointer, ctxPointer, statusBytes);
            }
        });
    }

        private final long pointer;
        private final long ctxPointer;
    }


    /**
     * Native targets for the wrappers above; each takes the wrapper's pointer pair first, followed
     * by the encoded or plain result.
     */
    public static native void AuthorizationStatusCompletionHandler_handleAuthorizationStatus(long pointer, long ctxPointer, byte[] authorizationStatusBytes);
    public static native void NotificationUserInfoListener_onSuccess(long pointer, long ctxPointer, byte[] userInfoBytes);
    public static native void NotificationAppStartListener_onStartFromNotification(long pointer, long ctxPointer, byte[] notificationData);
    public static native void RemoteRegistrationListener_onSuccess(long pointer, long ctxPointer, String id);
    public static native void RemoteRegistrationListener_onFail(long pointer, long ctxPointer, byte[] errorBytes, String description);
    public static native void ScheduleListener_onSuccess(long pointer, long ctxPointer, int uid);
    public static native void ScheduleListener_onFail(long pointer, long ctxPointer, byte[] errorBytes, String description);
    public static native void PreviewStatusCompletionHandler_handlePreviewStatus(long pointer, long ctxPointer, byte[] previewsStatusBytes);
    public static native void LocalRegistrationListener_onFail(long pointer, long ctxPointer, byte[] errorBytes, String description);
    public static native void SettingCompletionHandler_handleSettingStatus(long pointer, long ctxPointer, byte[] statusBytes);
    public static native void LocalRegistrationListener_onSuccess(long pointer, long ctxPointer);


    /**
     * Each converter writes one value into a fresh MemoryOutputStream and returns its bytes, so
     * every call yields a separate array.
     */
    private static byte[] convert_AuthorizationStatus_To_ByteArray(final AuthorizationStatus implementation) {
        MemoryOutputStream out = new MemoryOutputStream();
        writeAuthorizationStatus(implementation, out);

        return out.getByteArray();
    }

    private static byte[] convert_NotificationPreviewsStatus_To_ByteArray(final NotificationPreviewsStatus implementation) {
        MemoryOutputStream out = new MemoryOutputStream();
        writeNotificationPreviewsStatus(implementation, out);

        return out.getByteArray();
    }

    private static byte[] convert_NotificationStatus_To_ByteArray(final NotificationStatus implementation) {
        MemoryOutputStream out = new MemoryOutputStream();
        writeNotificationStatus(implementation, out);

        return out.getByteArray();
    }

    private static byte[] convert_NotificationsError_To_ByteArray(final NotificationsError implementation) {
        MemoryOutputStream out = new MemoryOutputStream();
        writeNotificationsError(implementation, out);

        return out.getByteArray();
    }

    // Writes a null flag, followed by the ordinal when the value is present
    private static void writeAuthorizationStatus(final AuthorizationStatus value, MemoryOutputStream stream) {
        // Layout: a leading boolean that is true for null, then nothing more; otherwise false
        // followed by the ordinal as an int.
        if (value == null) {
            stream.writeBoolean(true);
            return;
        }

        stream.writeBoolean(false);

        // The ordinal depends on the enum's declaration order, so reordering or inserting
        // constants changes the numbers the native side reads.
        stream.writeInt(value.ordinal());

    }

    /**
     * Same layout as writeAuthorizationStatus; for example, the second declared constant is
     * written as false and then 1.
     */
    private static void writeNotificationPreviewsStatus(final NotificationPreviewsStatus value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
            return;
        }

        stream.writeBoolean(false);

        stream.writeInt(value.ordinal());

    }

    private static void writeNotificationStatus(final NotificationStatus value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
            return;
        }

        stream.writeBoolean(false);

        stream.writeInt(value.ordinal());

    }

    /**
     * Used by all three onFail paths, so changing this layout changes the error bytes for
     * schedule, local and remote registration at once.
     */
    private static void writeNotificationsError(final NotificationsError value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
            return;
        }

        stream.writeBoolean(false);

        stream.writeInt(value.ordinal());

    }

    /**
     * The map arrives as bytes and is decoded by the inherited converter before forwarding. As in
     * every entry point, a handle outside the list throws IndexOutOfBoundsException, and an
     * unlinked slot yields null and then NullPointerException.
     */
    public static void scheduleLocalNotification(int instance, byte[] info, long listenerPointer, long listenerCtxPointer) {
        Map<String, String> deserializedInfo = convert_ByteArray_To_StringToStringMap(info);
        ScheduleListener listener = new AndroidNotificationsProtocol.NativeScheduleListener(listenerPointer, listenerCtxPointer);
        implementations.get(instance).scheduleLocalNotification(
                deserializedInfo, listener
        );
    }


    /**
     * Field-by-field variant: date, title, message and userData are forwarded unchanged, and no
     * map decoding is involved.
     */
    public static void scheduleLocalNotification(int instance, int localNotificationId, long date,
                                                String title, String message, String userData,
                                                long listenerPointer, long listenerCtxPointer) {
        ScheduleListener listener = new AndroidNotificationsProtocol.NativeScheduleListener(listenerPointer, listenerCtxPointer);
        implementations.get(instance).scheduleLocalNotification(
                localNotificationId, date, title, message, userData, listener
        );
    }

    /**
     * Runs synchronously and returns nothing, so no callback wrapper is created.
     */
    public static void cancelAllLocalNotifications(int instance) {
        implementations.get(instance).cancelAllLocalNotifications();
    }

    /**
     * Returns the implementation's result directly, with no listener involved.
     */
    public static boolean cancelLocalNotification(int instance, int notificationId) {
        return implementations.get(instance).cancelLocalNotification(notificationId);
    }

    /**
     * The getters for icon, message, time and title are synchronous pass-throughs that return the
     * implementation's value as is.
     */
    public static String getLocalNotificationIcon(int instance, int notificationId) {
        return implementations.get(instance).getLocalNotificationIcon(notificationId);
    }

    public static String getLocalNotificationMessage(int instance, int notificationId) {
        return implementations.get(instance).getLocalNotificationMessage(notificationId);
    }

    public static long getLocalNotificationTime(int instance, int notificationId) {
        return implementations.get(instance).getLocalNotificationTime(notificationId);
    }

    public static String getLocalNotificationTitle(int instance, int notificationId) {
        return implementations.get(instance).getLocalNotificationTitle(notificationId);
    }

    /**
     * Unlike the other per-notification getters, user info comes back through a listener, so the
     * result reaches native code only when the implementation calls onSuccess.
     */
    public static void getLocalNotificationUserInfo(int instance, int notificationId, long listenerPointer, long listenerCtxPointer) {
        NotificationUserInfoListener listener = new AndroidNotificationsProtocol.NativeNotificationUserInfoListener(listenerPointer, listenerCtxPointer);
        implementations.get(instance).getLocalNotificationUserInfo(notificationId, listener);
    }

    /**
     * The int array result is encoded with the inherited converter so it can be returned as bytes.
     */
    public static byte[] getLocalNotifications(int instance) {
        return convert_IntArray_To_ByteArray(implementations.get(instance).getLocalNotifications());
    }

    /**
     * Each setting query builds a new handler for the given pointer pair; the implementation
     * decides when it calls back.
     */
    public static void getNotificationAlertSetting(int instance, long listenerPointer, long listenerCtxPointer) {
        SettingCompletionHandler handler = new AndroidNotificationsProtocol.NativeSettingCompletionHandler(listenerPointer, listenerCtxPointer);
        implementations.get(instance).getNotificationAlertSetting(handler);
    }

    /**
     * The authorization status is delivered to native code only through the handler's callback,
     * never as a return value.
     */
    public static void getNotificationAuthorizationStatus(int instance, long listenerPointer, long listenerCtxPointer) {
        AuthorizationStatusCompletionHandler handler = new AndroidNotificationsProtocol.NativeAuthorizationStatusCompletionHandler(listenerPointer, listenerCtxPointer);
        implementations.get(instance).getNotificationAuthorizationStatus(handler);
    }

    public static void getNotificationBadgeSetting(int instance, long listenerPointer, long listenerCtxPointer) {
        SettingCompletionHandler handler = new AndroidNotificationsProtocol.NativeSettingCompletionHandler(listenerPointer, listenerCtxPointer);
        implementations.get(instance).getNotificationBadgeSetting(handler);
    }

    public static void getNotificationCriticalAlertSetting(int instance, long listenerPointer, long listenerCtxPointer) {
        SettingCompletionHandler handler = new AndroidNotificationsProtocol.NativeSettingCompletionHandler(listenerPointer, listenerCtxPointer);
        implementations.get(instance).getNotificationCriticalAlertSetting(handler);
    }

    /**
     * Previews use their own handler type because their result enum differs from the one used by
     * the other settings.
     */
    public static void getNotificationPreviewsSetting(int instance, long listenerPointer, long listenerCtxPointer) {
        PreviewStatusCompletionHandler handler = new AndroidNotificationsProtocol.NativePreviewStatusCompletionHandler(listenerPointer, listenerCtxPointer);
        implementations.get(instance).getNotificationPreviewsSetting(handler);
    }

    public static void getNotificationSoundSetting(int instance, long listenerPointer, long listenerCtxPointer) {
        SettingCompletionHandler handler = new AndroidNotificationsProtocol.NativeSettingCompletionHandler(listenerPointer, listenerCtxPointer);
        implementations.get(instance).getNotificationSoundSetting(handler);
    }

    /**
     * Passes the flag straight to the implementation; no state is kept here.
     */
    public static void muteReceiver(int instance, boolean mute) {
        implementations.get(instance).muteReceiver(mute);
    }

    /**
     * Registration results reach native code through onSuccess or onFail on the wrapper built
     * here.
     */
    public static void registerLocalNotifications(int instance, long listenerPointer, long listenerCtxPointer) {
        LocalRegistrationListener listener = new AndroidNotificationsProtocol.NativeLocalRegistrationListener(listenerPointer, listenerCtxPointer);
        implementations.get(instance).registerLocalNotifications(listener);
    }

    public static void registerRemoteNotification(int instance, long listenerPointer, long listenerCtxPointer) {
        RemoteRegistrationListener listener = new AndroidNotificationsProtocol.NativeRemoteRegistrationListener(listenerPointer, listenerCtxPointer);
        implementations.get(instance).registerRemoteNotification(listener);
    }

    /**
     * The wrapper created here is new, so removal depends on the implementation matching listeners
     * by equals, which the wrapper bases on the pointer pair.
     */
    public static void removeNotificationAppStartListener(int instance, long listenerPointer, long listenerCtxPointer) {
        NotificationAppStartListener listener = new AndroidNotificationsProtocol.NativeNotificationAppStartListener(listenerPointer, listenerCtxPointer);
        implementations.get(instance).removeNotificationAppStartListener(listener);
    }

    public static void setNotificationAppStartListener(int instance, long listenerPointer, long listenerCtxPointer) {
        NotificationAppStartListener listener = new AndroidNotificationsProtocol.NativeNotificationAppStartListener(listenerPointer, listenerCtxPointer);
        implementations.get(instance).setNotificationAppStartListener(listener);
    }


    /**
     * Replaces the supplier for later link() calls only; implementations already in slots stay as
     * they are.
     */
    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    // Reuses the first free slot, otherwise appends a new one
    public static int link() {
        // Locks the synchronized list's own monitor, which its single calls also use, so finding a
        // free slot and filling it happen as one step. For example, [A, null, C] gets the new
        // entry at index 1, and [A, B] grows to index 2.
        synchronized (implementations) {
            int index = implementations.indexOf(null);
            if (index < 0) {
                index = implementations.size();
                implementations.add(implementationSupplier.get());
            } else {
                // Reusing the slot keeps the list from growing across repeated link/unlink cycles.
                implementations.set(index, implementationSupplier.get());
            }

            return index;
        }
    }

    /**
     * Clears the slot without shrinking the list, so other handles keep their indices; clearing an
     * already null slot just writes null again.
     */
    public static void unlink(int instance) {
        // Range check only: an index that is in range but already unlinked passes.
        if (instance < 0 || instance >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + instance);
        }
        implementations.set(instance, null);
    }

    /**
     * Returns null for an unlinked handle that is still in range; out-of-range handles throw
     * before the list is accessed.
     */
    public static NotificationsProtocol getImplementation(int instance) {
        if (instance < 0 || instance >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + instance);
        }
        return implementations.get(instance);
    }

    /**
     * A single-method interface, so initialize() can take a lambda or constructor reference that
     * builds a fresh implementation for each link().
     */
    @FunctionalInterface
    public interface Supplier {
        NotificationsProtocol get();
    }
}
