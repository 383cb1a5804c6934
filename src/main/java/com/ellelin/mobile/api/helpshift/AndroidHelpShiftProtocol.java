/*
 * Bridges native code to pluggable HelpShift implementations. link asks the supplier given to
 * initialize for a new implementation and returns its index in a shared list as an integer handle,
 * and every static forwarding method looks the implementation up by that handle. Arguments that
 * arrive as byte arrays are decoded first, and native listener pointers are wrapped in objects
 * that call the matching native method through a RenderingThreadRunner. Outgoing error types are
 * encoded as a null flag plus an ordinal. initialize must come before link, and unlink frees a
 * slot for reuse without shifting other handles.
 */
package com.ellelin.mobile.api.helpshift;

import com.ellelin.mobile.api.helpshift.config.ContactUsPolicy;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidHelpShiftProtocol extends ObjectMapper {
    /**
     * Handle table: a handle is an index into this list, and a null entry marks a slot freed by
     * unlink that link may hand out again. Each single call on the list is synchronized, and link
     * also locks the list so that its find-and-fill step runs as one unit.
     */
    private static List<HelpShiftProtocol> implementations = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by initialize and read on every link. It stays null until initialize runs, so link
     * called before that fails with a NullPointerException.
     */
    private static Supplier implementationSupplier;

    /**
     * The wrapper is identified only by the (pointer, ctxPointer) pair. removeDelegate builds a fresh
     * wrapper with the same pair and relies on equals/hashCode to find this one.
     */
    public static void addDelegate(int handle, long pointer, long ctxPointer) {
        HelpShiftDelegate delegate = new NativeHelpShiftDelegate(pointer, ctxPointer);
        // Like the other forwarding methods, this has no explicit bounds check. An out-of-range
        // handle surfaces as an IndexOutOfBoundsException from the list, and an unlinked handle
        // yields a null entry.
        implementations.get(handle).addDelegate(delegate);
    }

    public static void addLongIssueField(int handle, String fieldId, String fieldKey, long value) {
        implementations.get(handle).addLongIssueField(fieldId, fieldKey, value);
    }

    public static void addStringIssueField(int handle, String fieldId, String fieldKey, String value) {
        implementations.get(handle).addStringIssueField(fieldId, fieldKey, value);
    }

    public static void addUserBooleanProperty(int handle, String key, boolean value) {
        implementations.get(handle).addUserBooleanProperty(key, value);
    }

    public static void addUserDateProperty(int handle, String key, String value) {
        implementations.get(handle).addUserDateProperty(key, value);
    }

    public static void addUserIntProperty(int handle, String key, int value) {
        implementations.get(handle).addUserIntProperty(key, value);
    }

    public static void addUserStringProperty(int handle, String key, String value) {
        implementations.get(handle).addUserStringProperty(key, value);
    }

    public static void checkIfConversationActive(int handle, long pointer, long ctxPointer) {
        // A fresh wrapper is made for each request, and the implementation reports its answer back
        // through it to the native listener named by the pair.
        HelpShiftConversationHandler conversationHandler = new NativeHelpShiftConversationHandler(pointer, ctxPointer);
        implementations.get(handle).checkIfConversationActive(conversationHandler);
    }

    public static void clearIssueFields(int handle) {
        implementations.get(handle).clearIssueFields();
    }

    public static void clearProperties(int handle) {
        implementations.get(handle).clearProperties();
    }

    private static ContactUsPolicy convert_ByteArray_To_ContactUsPolicy(byte[] bytes) {
        // Decodes a boolean null flag followed, if the flag is false, by an int ordinal. Truncated
        // input raises an IOException such as EOFException, which is rethrown unchecked.
        try (DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(bytes))) {
            return readContactUsPolicy(inputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] convert_HelpshiftError_To_ByteArray(HelpshiftError error) {
        // A fresh buffer is used for each error, so the returned array holds only this value's
        // flag and ordinal.
        MemoryOutputStream outputStream = new MemoryOutputStream();
        writeHelpshiftError(error, outputStream);
        return outputStream.getByteArray();
    }

    public static HelpShiftProtocol getImplementation(int handle) {
        // Rejects negative and past-the-end handles with a message. A handle whose slot was
        // cleared by unlink passes this check and returns null.
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        return implementations.get(handle);
    }

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    public static int link() {
        // The implementation is created before the lock is taken, so only slot selection runs
        // under the lock.
        HelpShiftProtocol implementation = implementationSupplier.get();

        synchronized (implementations) {
            // Reuses the lowest freed slot first. With slots [A, null, C] this returns 1; with [A,
            // B] there is no null, so the new implementation is appended at index 2.
            int result = implementations.indexOf(null);

            if (result < 0) {
                result = implementations.size();
                implementations.add(implementation);
            } else {
                implementations.set(result, implementation);
            }

            return result;
        }
    }

    private static ContactUsPolicy readContactUsPolicy(DataInputStream inputStream) throws IOException {
        // A true flag means no policy, giving null. Otherwise the int is a ContactUsPolicy
        // ordinal, so the sender's numbering must follow this enum's declaration order, and an
        // out-of-range value throws ArrayIndexOutOfBoundsException.
        return inputStream.readBoolean() ? null : ContactUsPolicy.values()[inputStream.readInt()];
    }

    /**
     * A new wrapper with the same (pointer, ctxPointer) is equal to the one passed to addDelegate. That
     * equality is what lets the implementation remove it.
     */
    public static void removeDelegate(int handle, long pointer, long ctxPointer) {
        HelpShiftDelegate delegate = new NativeHelpShiftDelegate(pointer, ctxPointer);
        implementations.get(handle).removeDelegate(delegate);
    }

    public static void requestUnreadMessagesCount(int handle, long pointer, long ctxPointer) {
        // A new handler is made per request, and the count or error comes back through it to the
        // native listener.
        HelpShiftNotificationHandler notificationHandler = new NativeHelpShiftNotificationHandler(pointer, ctxPointer);
        implementations.get(handle).requestUnreadMessagesCount(notificationHandler);
    }

    public static void setEnableContactUs(int handle, byte[] enableContactUs) {
        // The decoded policy is null when the encoded flag is true, and it is passed on as it is.
        ContactUsPolicy contactUs = convert_ByteArray_To_ContactUsPolicy(enableContactUs);
        implementations.get(handle).setEnableContactUs(contactUs);
    }

    public static void setFullPrivacy(int handle, boolean fullPrivacy) {
        implementations.get(handle).setFullPrivacy(fullPrivacy);
    }

    public static void setLanguage(int handle, String language) {
        implementations.get(handle).setLanguage(language);
    }

    public static void setTags(int handle, byte[] tags) {
        // Tags arrive as a serialized byte array and are decoded with the inherited ObjectMapper
        // helper before being forwarded.
        String[] tagList = ObjectMapper.convert_ByteArray_To_StringArray(tags);
        implementations.get(handle).setTags(tagList);
    }

    public static void setUserIdentifier(int handle, String userIdentifier, String userEmail, String authToken) {
        implementations.get(handle).setUserIdentifier(userIdentifier, userEmail, authToken);
    }

    public static void setup(int handle, String apiKey, String domain, String appId) {
        implementations.get(handle).setup(apiKey, domain, appId);
    }

    public static void showFAQ(int handle) {
        implementations.get(handle).showFAQ();
    }

    public static void showSingleFAQ(int handle, String faqId) {
        implementations.get(handle).showSingleFAQ(faqId);
    }

    public static void showSupportConversation(int handle) {
        implementations.get(handle).showSupportConversation();
    }

    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        // Clears the slot rather than removing it, so every other live handle keeps its index, and
        // link can later reuse this one.
        implementations.set(handle, null);
    }

    private static void writeHelpshiftError(HelpshiftError error, MemoryOutputStream outputStream) {
        // Uses the same layout that readContactUsPolicy reads: a true flag alone for null, or a
        // false flag followed by the ordinal. For AUTH_FAILED_INVALID_TOKEN the stream is false
        // followed by 6.
        if (error == null) {
            outputStream.writeBoolean(true);
        } else {
            outputStream.writeBoolean(false);
            outputStream.writeInt(error.ordinal());
        }
    }

    public static void showFAQ(int handle, String faqId) {
        // Forwards to the implementation's one-argument showFAQ overload, not to showSingleFAQ.
        implementations.get(handle).showFAQ(faqId);
    }

    /**
     * The native side is identified by the (pointer, ctxPointer) pair stored in the wrappers below.
     */
    public static native void HelpShiftConversationHandler_handleConversationError(long pointer, long ctxPointer);

    public static native void HelpShiftConversationHandler_handleConversationUpdate(long pointer, long ctxPointer, boolean hasActiveConversations);

    public static native void HelpShiftDelegate_conversationEnded(long pointer, long ctxPointer);

    /**
     * errorType holds the array built by convert_HelpshiftError_To_ByteArray: the null flag and,
     * when present, the ordinal.
     */
    public static native void HelpShiftDelegate_didReceiveError(long pointer, long ctxPointer, byte[] errorType, String error);

    public static native void HelpShiftDelegate_didReceiveNotification(long pointer, long ctxPointer, int newMessagesCount);

    public static native void HelpShiftDelegate_newConversationStarted(long pointer, long ctxPointer, String newConversationMessage);

    public static native void HelpShiftDelegate_sessionBegan(long pointer, long ctxPointer);

    public static native void HelpShiftDelegate_sessionEnded(long pointer, long ctxPointer);

    public static native void HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey(long pointer, long ctxPointer, int rating, String feedback);

    public static native void HelpShiftDelegate_userRepliedToConversation(long pointer, long ctxPointer, String newMessage);

    public static native void HelpShiftNotificationHandler_handleNotificationCountUpdate(long pointer, long ctxPointer, int newNotificationsCount);

    public static native void HelpShiftNotificationHandler_handleNotificationError(long pointer, long ctxPointer);

    /**
     * The factory passed to initialize. link calls it once per new handle, so each handle holds
     * whatever object it returned at that moment.
     */
    public interface Supplier {
        HelpShiftProtocol get();
    }

    /**
     * Forwards conversation callbacks to the native listener identified by (pointer, ctxPointer). Two
     * wrappers are equal when both values match.
     */
    private static class NativeHelpShiftConversationHandler implements HelpShiftConversationHandler {
        /**
         * Both values come from the native caller and are only handed back to native methods; they
         * are never dereferenced in Java.
         */
        private final long pointer;
        private final long ctxPointer;

        NativeHelpShiftConversationHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativeHelpShiftConversationHandler &&
                    (pointer == ((NativeHelpShiftConversationHandler) obj).pointer) &&
                    (ctxPointer == ((NativeHelpShiftConversationHandler) obj).ctxPointer);
        }

        @Override
        public void handleConversationError() {
            // The native method is not called directly. The call is wrapped in a Runnable and
            // handed to a new RenderingThreadRunner, as in every callback of the three wrappers.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftConversationHandler_handleConversationError(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void handleConversationUpdate(boolean hasActiveConversations) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftConversationHandler_handleConversationUpdate(pointer, ctxPointer, hasActiveConversations);
                }
            });
        }

        @Override
        public int hashCode() {
            // Consistent with equals, since both depend only on pointer and ctxPointer.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }
    }

    /**
     * Native-backed delegate. Equality by (pointer, ctxPointer) lets add and remove calls built from
     * separate wrappers refer to the same listener.
     */
    private static class NativeHelpShiftDelegate implements HelpShiftDelegate {
        private final long pointer;
        private final long ctxPointer;

        NativeHelpShiftDelegate(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public void conversationEnded() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_conversationEnded(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void didReceiveError(HelpshiftError errorType, String error) {
            // The error type is encoded before the Runnable is created, so the deferred task
            // captures only the byte array and the message string.
            byte[] errorType_S = convert_HelpshiftError_To_ByteArray(errorType);

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_didReceiveError(pointer, ctxPointer, errorType_S, error);
                }
            });
        }

        @Override
        public void didReceiveNotification(int newMessagesCount) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_didReceiveNotification(pointer, ctxPointer, newMessagesCount);
                }
            });
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativeHelpShiftDelegate &&
                    (pointer == ((NativeHelpShiftDelegate) obj).pointer) &&
                    (ctxPointer == ((NativeHelpShiftDelegate) obj).ctxPointer);
        }

        @Override
        public int hashCode() {
            // For example, pointer 5 and ctxPointer 3 give 5 ^ 3 = 6. Equal pairs always hash
            // alike, so the wrappers also match inside hash-based collections.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void newConversationStarted(String newConversationMessage) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_newConversationStarted(pointer, ctxPointer, newConversationMessage);
                }
            });
        }

        @Override
        public void sessionBegan() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_sessionBegan(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void sessionEnded() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_sessionEnded(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey(pointer, ctxPointer, rating, feedback);
                }
            });
        }

        @Override
        public void userRepliedToConversation(String newMessage) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_userRepliedToConversation(pointer, ctxPointer, newMessage);
                }
            });
        }
    }

    /**
     * Forwards unread-count results to the native listener identified by (pointer, ctxPointer).
     */
    private static class NativeHelpShiftNotificationHandler implements HelpShiftNotificationHandler {
        private final long pointer;
        private final long ctxPointer;

        NativeHelpShiftNotificationHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativeHelpShiftNotificationHandler &&
                    (pointer == ((NativeHelpShiftNotificationHandler) obj).pointer) &&
                    (ctxPointer == ((NativeHelpShiftNotificationHandler) obj).ctxPointer);
        }

        @Override
        public void handleNotificationCountUpdate(int count) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftNotificationHandler_handleNotificationCountUpdate(pointer, ctxPointer, count);
                }
            });
        }

        @Override
        public void handleNotificationError() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftNotificationHandler_handleNotificationError(pointer, ctxPointer);
                }
            });
        }

        @Override
        public int hashCode() {
            // This is the same XOR of both values as in the other wrappers. A pair such as (7, 7)
            // hashes to 0, which is harmless because equals still compares both values.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }
    }
}
