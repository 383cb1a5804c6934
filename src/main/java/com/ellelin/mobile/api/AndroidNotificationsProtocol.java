/*
 * Exposes notification operations to native code through integer handles. link asks the Supplier
 * given to initialize for a NotificationsProtocol and stores it in a shared synchronized list;
 * each static entry point looks up the instance by handle and forwards the call, and unlink clears
 * the slot. Native callbacks arrive as a pointer and context pair, which is wrapped in a private
 * adapter that implements the matching listener or handler interface. When the implementation
 * answers, the adapter encodes any result into bytes and hands RenderingThreadRunner a Runnable
 * that calls the matching native method with the same pair. initialize must run before link, and a
 * handle is valid from link until unlink.
 */
package com.ellelin.mobile.api;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AndroidNotificationsProtocol extends ObjectMapper {
    /**
     * Slot list indexed by handle. An unlinked slot holds null and is reused by the next link, so
     * the list never shrinks and live handles keep their index. The synchronized wrapper guards
     * single calls; link locks the list itself so that its search and insert act as one step.
     */
    private static List<NotificationsProtocol> implementations =
            Collections.synchronizedList(new ArrayList<>());
    /**
     * Factory set by initialize and called by link for every new handle; link reads it without a
     * null check, so initialize has to come first.
     */
    private static Supplier implementationSupplier;

    /**
     * The forwarding entry points take the handle without the range check of getImplementation: an
     * index outside the list makes List.get throw IndexOutOfBoundsException, and an unlinked
     * handle yields a null slot.
     */
    public static void cancelAllLocalNotifications(int handle) {
        implementations.get(handle).cancelAllLocalNotifications();
    }

    public static boolean cancelLocalNotification(int handle, int notificationId) {
        return implementations.get(handle).cancelLocalNotification(notificationId);
    }

    public static void commitNotificationsChanges(int handle) {
        implementations.get(handle).commitNotificationsChanges();
    }

    /**
     * Encodes one status with writeAuthorizationStatus into an in-memory stream and returns the
     * bytes. An IOException is rethrown unchecked so the adapter methods, which implement
     * interfaces without a throws clause, can call it.
     */
    private static byte[] convert_AuthorizationStatus_To_ByteArray(AuthorizationStatus obj) {
        MemoryOutputStream stream = new MemoryOutputStream();
        try (DataOutputStream dos = new DataOutputStream(stream)) {

            writeAuthorizationStatus(obj, dos);
            return stream.getByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same scheme as the authorization converter, applied to the previews status.
     */
    private static byte[] convert_NotificationPreviewsStatus_To_ByteArray(NotificationPreviewsStatus obj) {
        MemoryOutputStream stream = new MemoryOutputStream();
        try (DataOutputStream dos = new DataOutputStream(stream)) {

            writeNotificationPreviewsStatus(obj, dos);
            return stream.getByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same scheme again, used for every setting result delivered through
     * NativeSettingCompletionHandler.
     */
    private static byte[] convert_NotificationStatus_To_ByteArray(NotificationStatus obj) {
        MemoryOutputStream stream = new MemoryOutputStream();
        try (DataOutputStream dos = new DataOutputStream(stream)) {

            writeNotificationStatus(obj, dos);
            return stream.getByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the forwarding entry points, this checks the range first and throws a
     * RuntimeException naming the handle; a handle that was linked and later unlinked still passes
     * the check and returns null.
     */
    public static NotificationsProtocol getImplementation(int ref) {
        if (ref < 0 || ref >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + ref);
        }
        return implementations.get(ref);
    }

    public static String getLocalNotificationIcon(int handle, int notificationId) {
        return implementations.get(handle).getLocalNotificationIcon(notificationId);
    }

    public static String getLocalNotificationMessage(int handle, int notificationId) {
        return implementations.get(handle).getLocalNotificationMessage(notificationId);
    }

    public static long getLocalNotificationTime(int handle, int notificationId) {
        return implementations.get(handle).getLocalNotificationTime(notificationId);
    }

    public static String getLocalNotificationTitle(int handle, int notificationId) {
        return implementations.get(handle).getLocalNotificationTitle(notificationId);
    }

    /**
     * The listener wrapping the native pointer pair is built per call; the user info comes back
     * later through its onSuccess, not as a return value.
     */
    public static void getLocalNotificationUserInfo(int handle, int notificationId, long pointer, long ctx_pointer) {
        NotificationUserInfoListener l_listener = new NativeNotificationUserInfoListener(pointer, ctx_pointer);
        implementations.get(handle).getLocalNotificationUserInfo(notificationId, l_listener);
    }

    /**
     * The ids are returned as bytes from ObjectMapper.convert_IntArray_To_ByteArray so they cross
     * to native code as one array.
     */
    public static byte[] getLocalNotifications(int handle) {
        int[] l_ret = implementations.get(handle).getLocalNotifications();
        return ObjectMapper.convert_IntArray_To_ByteArray(l_ret);
    }

    /**
     * The four yes/no style settings (alert, badge, critical alert, sound) share
     * NativeSettingCompletionHandler, so native code receives the same NotificationStatus encoding
     * for each of them.
     */
    public static void getNotificationAlertSetting(int handle, long pointer, long ctx_pointer) {
        SettingCompletionHandler l_handler = new NativeSettingCompletionHandler(pointer, ctx_pointer);
        implementations.get(handle).getNotificationAlertSetting(l_handler);
    }

    public static void getNotificationAuthorizationStatus(int handle, long pointer, long ctx_pointer) {
        AuthorizationStatusCompletionHandler l_handler = new NativeAuthorizationStatusCompletionHandler(pointer, ctx_pointer);
        implementations.get(handle).getNotificationAuthorizationStatus(l_handler);
    }

    public static void getNotificationBadgeSetting(int handle, long pointer, long ctx_pointer) {
        SettingCompletionHandler l_handler = new NativeSettingCompletionHandler(pointer, ctx_pointer);
        implementations.get(handle).getNotificationBadgeSetting(l_handler);
    }

    public static void getNotificationCriticalAlertSetting(int handle, long pointer, long ctx_pointer) {
        SettingCompletionHandler l_handler = new NativeSettingCompletionHandler(pointer, ctx_pointer);
        implementations.get(handle).getNotificationCriticalAlertSetting(l_handler);
    }

    /**
     * Previews use their own handler type because the result is a NotificationPreviewsStatus,
     * encoded by writeNotificationPreviewsStatus.
     */
    public static void getNotificationPreviewsSetting(int handle, long pointer, long ctx_pointer) {
        PreviewStatusCompletionHandler l_handler = new NativePreviewStatusCompletionHandler(pointer, ctx_pointer);
        implementations.get(handle).getNotificationPreviewsSetting(l_handler);
    }

    public static void getNotificationSoundSetting(int handle, long pointer, long ctx_pointer) {
        SettingCompletionHandler l_handler = new NativeSettingCompletionHandler(pointer, ctx_pointer);
        implementations.get(handle).getNotificationSoundSetting(l_handler);
    }

    /**
     * Stores the factory for later link calls; calling it again affects only handles linked
     * afterwards, since existing slots keep their instances.
     */
    public static void initialize(final Supplier implementationSupplier) {
        AndroidNotificationsProtocol.implementationSupplier = implementationSupplier;
    }

    /**
     * Reuses the lowest free slot before growing the list. With slots [A, null, C], indexOf(null)
     * is 1, so the new instance goes to slot 1 and 1 is returned; with [A, B] it is appended and 2
     * is returned. Locking the list keeps two concurrent calls from taking the same free slot.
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

    public static void muteReceiver(int handle, boolean mute) {
        implementations.get(handle).muteReceiver(mute);
    }

    public static void registerLocalNotifications(int handle, long pointer, long ctx_pointer) {
        LocalRegistrationListener l_listener = new NativeLocalRegistrationListener(pointer, ctx_pointer);
        implementations.get(handle).registerLocalNotifications(l_listener);
    }

    public static void registerRemoteNotification(int handle, long pointer, long ctx_pointer) {
        RemoteRegistrationListener l_listener = new NativeRemoteRegistrationListener(pointer, ctx_pointer);
        implementations.get(handle).registerRemoteNotification(l_listener);
    }

    /**
     * A new wrapper is built for the pointer pair. It compares equal, by pointer and context, to
     * the one built by setNotificationAppStartListener for the same pair, so an implementation
     * that removes listeners by equals matches it.
     */
    public static void removeNotificationAppStartListener(int handle, long pointer, long ctx_pointer) {
        NotificationAppStartListener l_listener = new NativeNotificationAppStartListener(pointer, ctx_pointer);
        implementations.get(handle).removeNotificationAppStartListener(l_listener);
    }

    public static int scheduleLocalNotification(int handle, int notificationId, long triggerTime, String message,
        String tickerText, String smallIcon) {
        return implementations.get(handle).scheduleLocalNotification(notificationId, triggerTime, message, tickerText, smallIcon);
    }

    /**
     * Overload that takes the notification fields as an encoded string-to-string map, decoded with
     * the ObjectMapper helper before forwarding.
     */
    public static int scheduleLocalNotification(int handle, byte[] data) {
        Map<String, String> l_notificationData = convert_ByteArray_To_StringToStringMap(data);
        return implementations.get(handle).scheduleLocalNotification(l_notificationData);
    }

    public static void setNotificationAppStartListener(int handle, long pointer, long ctx_pointer) {
        NotificationAppStartListener l_listener = new NativeNotificationAppStartListener(pointer, ctx_pointer);
        implementations.get(handle).setNotificationAppStartListener(l_listener);
    }

    /**
     * Clears the slot instead of removing it, so other handles keep their positions and link can
     * reuse this index; unlinking a handle that is already cleared passes the check and leaves it
     * null.
     */
    public static void unlink(int ref) {
        if (ref < 0 || ref >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + ref);
        }
        implementations.set(ref, null);
    }

    /**
     * Encoding: one boolean byte that is true for null, then, for a non-null value, its ordinal as
     * a four-byte big-endian int. For example, ordinal 2 gives 00 00 00 00 02, and null gives 01.
     * Reordering the enum constants changes the numbers native code receives.
     */
    private static void writeAuthorizationStatus(AuthorizationStatus obj, DataOutputStream dos) throws IOException {
        if (obj == null) {
            dos.writeBoolean(true);
        } else {
            dos.writeBoolean(false);
            dos.writeInt(obj.ordinal());
        }
    }

    /**
     * Same null flag and ordinal layout as writeAuthorizationStatus.
     */
    private static void writeNotificationPreviewsStatus(NotificationPreviewsStatus obj, DataOutputStream dos) throws IOException {
        if (obj == null) {
            dos.writeBoolean(true);
        } else {
            dos.writeBoolean(false);
            dos.writeInt(obj.ordinal());
        }
    }

    /**
     * Same null flag and ordinal layout, for the setting status.
     */
    private static void writeNotificationStatus(NotificationStatus obj, DataOutputStream dos) throws IOException {
        if (obj == null) {
            dos.writeBoolean(true);
        } else {
            dos.writeBoolean(false);
            dos.writeInt(obj.ordinal());
        }
    }

    /**
     * Native entry points that deliver results. Each takes back the pointer and context pair its
     * adapter was built with, and enum results arrive in the byte layout produced by the write
     * methods.
     */
    public native static void AuthorizationStatusCompletionHandler_handleAuthorizationStatus(long handle, long ctx_pointer, byte[] authorizationStatus);
    public native static void LocalRegistrationListener_onFail(long handle, long ctx_pointer);
    public native static void LocalRegistrationListener_onSuccess(long handle, long ctx_pointer);
    public native static void NotificationAppStartListener_onStartFromNotification(long handle, long ctx_pointer, byte[] notificationData);
    public native static void NotificationUserInfoListener_onSuccess(long handle, long ctx_pointer, byte[] userInfo);
    public native static void PreviewStatusCompletionHandler_handlePreviewStatus(long handle, long ctx_pointer, byte[] previewsStatus);
    public native static void RemoteRegistrationListener_onFail(long handle, long ctx_pointer, String errorMessage);
    public native static void RemoteRegistrationListener_onSuccess(long handle, long ctx_pointer, String token);
    public native static void SettingCompletionHandler_handleSettingStatus(long handle, long ctx_pointer, byte[] settingStatus);

    /**
     * Adapter holding the native pointer pair. Equality and hash use both values, so two wrappers
     * for the same pair are interchangeable.
     */
    private static class NativeAuthorizationStatusCompletionHandler implements AuthorizationStatusCompletionHandler {
        private final long pointer;
        private final long ctxPointer;

        NativeAuthorizationStatusCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeAuthorizationStatusCompletionHandler) {
                NativeAuthorizationStatusCompletionHandler obj_ = (NativeAuthorizationStatusCompletionHandler) obj;
                return pointer == obj_.pointer && ctxPointer == obj_.ctxPointer;
            }
            return false;
        }

        @Override
        public void handleAuthorizationStatus(final AuthorizationStatus authorizationStatus) {
            // The status is encoded before the Runnable is built, so the Runnable carries only the
            // finished bytes and the two pointers.
            final byte[] l_authorizationStatus = convert_AuthorizationStatus_To_ByteArray(authorizationStatus);
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    AuthorizationStatusCompletionHandler_handleAuthorizationStatus(pointer, ctxPointer, l_authorizationStatus);
                }
            });
        }

        @Override
        public int hashCode() {
            // XOR of the two hashes: equal pointer and context give 0, and swapping the two values
            // gives the same hash, which equals still tells apart.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }
    }

    private static class NativeLocalRegistrationListener implements LocalRegistrationListener {
        private final long pointer;
        private final long ctxPointer;

        NativeLocalRegistrationListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeLocalRegistrationListener) {
                NativeLocalRegistrationListener obj_ = (NativeLocalRegistrationListener) obj;
                return pointer == obj_.pointer && ctxPointer == obj_.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * Both outcomes go through RenderingThreadRunner, like every other native callback from
         * these adapters.
         */
        @Override
        public void onFail() {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    LocalRegistrationListener_onFail(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void onSuccess() {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    LocalRegistrationListener_onSuccess(pointer, ctxPointer);
                }
            });
        }
    }

    private static class NativeNotificationAppStartListener implements NotificationAppStartListener {
        private final long pointer;
        private final long ctxPointer;

        NativeNotificationAppStartListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeNotificationAppStartListener) {
                NativeNotificationAppStartListener obj_ = (NativeNotificationAppStartListener) obj;
                return pointer == obj_.pointer && ctxPointer == obj_.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onStartFromNotification(final byte[] notificationData) {
            // The notification payload is already bytes and is passed through unchanged.
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    NotificationAppStartListener_onStartFromNotification(pointer, ctxPointer, notificationData);
                }
            });
        }
    }

    private static class NativeNotificationUserInfoListener implements NotificationUserInfoListener {
        private final long pointer;
        private final long ctxPointer;

        NativeNotificationUserInfoListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeNotificationUserInfoListener) {
                NativeNotificationUserInfoListener obj_ = (NativeNotificationUserInfoListener) obj;
                return pointer == obj_.pointer && ctxPointer == obj_.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onSuccess(final Map<String, String> userInfo) {
            // The user info map is encoded with the ObjectMapper map helper before the Runnable is
            // created.
            final byte[] l_userInfo = convert_StringToStringMap_To_ByteArray(userInfo);
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    NotificationUserInfoListener_onSuccess(pointer, ctxPointer, l_userInfo);
                }
            });
        }
    }

    private static class NativePreviewStatusCompletionHandler implements PreviewStatusCompletionHandler {
        private final long pointer;
        private final long ctxPointer;

        NativePreviewStatusCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativePreviewStatusCompletionHandler) {
                NativePreviewStatusCompletionHandler obj_ = (NativePreviewStatusCompletionHandler) obj;
                return pointer == obj_.pointer && ctxPointer == obj_.ctxPointer;
            }
            return false;
        }

        @Override
        public void handlePreviewStatus(final NotificationPreviewsStatus previewsStatus) {
            final byte[] l_notificationPreviewsStatus = convert_NotificationPreviewsStatus_To_ByteArray(previewsStatus);
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    PreviewStatusCompletionHandler_handlePreviewStatus(pointer, ctxPointer, l_notificationPreviewsStatus);
                }
            });
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }
    }

    private static class NativeRemoteRegistrationListener implements RemoteRegistrationListener {
        private final long pointer;
        private final long ctxPointer;

        NativeRemoteRegistrationListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeRemoteRegistrationListener) {
                NativeRemoteRegistrationListener obj_ = (NativeRemoteRegistrationListener) obj;
                return pointer == obj_.pointer && ctxPointer == obj_.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFail(final String errorMessage) {
            // The error message and the token are passed as Strings, with no byte encoding.
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    RemoteRegistrationListener_onFail(pointer, ctxPointer, errorMessage);
                }
            });
        }

        @Override
        public void onSuccess(final String token) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    RemoteRegistrationListener_onSuccess(pointer, ctxPointer, token);
                }
            });
        }
    }

    private static class NativeSettingCompletionHandler implements SettingCompletionHandler {
        private final long pointer;
        private final long ctxPointer;

        NativeSettingCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeSettingCompletionHandler) {
                NativeSettingCompletionHandler obj_ = (NativeSettingCompletionHandler) obj;
                return pointer == obj_.pointer && ctxPointer == obj_.ctxPointer;
            }
            return false;
        }

        @Override
        public void handleSettingStatus(final NotificationStatus settingStatus) {
            final byte[] l_notificationStatus = convert_NotificationStatus_To_ByteArray(settingStatus);
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    SettingCompletionHandler_handleSettingStatus(pointer, ctxPointer, l_notificationStatus);
                }
            });
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }
    }

    /**
     * Factory for NotificationsProtocol instances, called once per link.
     */
    public interface Supplier {
        NotificationsProtocol get();
    }
}
