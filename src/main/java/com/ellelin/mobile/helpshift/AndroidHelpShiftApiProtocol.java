/*
 * Lets native code drive HelpShiftApiProtocol instances through integer handles. initialize stores
 * a Supplier, and each link asks it for a new implementation and stores that in the first free
 * slot of the shared implementations list. The slot's index becomes the handle, and unlink frees
 * the slot again. The other static methods look up the handle and forward their arguments,
 * decoding byte arrays first where needed. Native listeners travel as pointer pairs wrapped in the
 * nested delegate and handler classes, which send each event back through a RenderingThreadRunner
 * to the matching native method. initialize must run before the first link.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.helpshift.config.ContactUsPolicy;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidHelpShiftApiProtocol extends ObjectMapper
{
    /**
     * Slot table indexed by handle, where a null entry is a freed slot waiting for reuse. Nothing
     * in this class removes entries, so the list never shrinks and existing handles keep their
     * positions. Single calls are synchronized by the wrapper, while compound steps lock the list
     * itself.
     */
    private static List<HelpShiftApiProtocol> implementations =
            Collections.synchronizedList(new ArrayList<HelpShiftApiProtocol>());
    /**
     * Written by initialize and read by link. It stays null until initialize runs, so an earlier
     * link throws NullPointerException.
     */
    private static Supplier implementationSupplier;

    /**
     * Called once per link, so each handle gets its own implementation object.
     */
    public interface Supplier
    {
        HelpShiftApiProtocol get();
    }


    /**
     * Carries a native listener's two pointers so events can be sent back to it. Equality and hash
     * use both values, so removeDelegate, which builds a new wrapper, matches the one addDelegate
     * registered whenever the implementation compares delegates with equals.
     */
    private static class NativeHelpShiftDelegate implements HelpShiftDelegate
    {
        private final long pointer;
        private final long ctxPointer;

        NativeHelpShiftDelegate(long pointer, long ctxPointer)
        {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof NativeHelpShiftDelegate)
            {
                NativeHelpShiftDelegate delegate = (NativeHelpShiftDelegate) obj;
                return this.pointer == delegate.pointer &&
                        this.ctxPointer == delegate.ctxPointer;
            } else
            {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // XOR of both Long hashes. For example, pointer 5 with ctxPointer 5 hashes to 5 ^ 5 =
            // 0, which is allowed because only equal objects need equal hashes.
            return  Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * Every callback in the three wrapper classes follows this pattern: it captures its
         * arguments and routes the native call through a new RenderingThreadRunner rather than
         * invoking it inline.
         */
        @Override
        public void conversationEnded()
        {
            new RenderingThreadRunner().run(new Runnable()
            {
                @Override
                public void run()
                {
                    HelpShiftDelegate_conversationEnded(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void didReceiveNotification(int newMessagesCount)
        {
            new RenderingThreadRunner().run(new Runnable()
            {
                @Override
                public void run()
                {
                    HelpShiftDelegate_didReceiveNotification(pointer, ctxPointer, newMessagesCount);
                }
            });
        }

        @Override
        public void newConversationStarted(final String newConversationMessage)
        {
            new RenderingThreadRunner().run(new Runnable()
            {
                @Override
                public void run()
                {
                    HelpShiftDelegate_newConversationStarted(pointer, ctxPointer, newConversationMessage);
                }
            });
        }

        @Override
        public void sessionBegan()
        {
            new RenderingThreadRunner().run(new Runnable()
            {
                @Override
                public void run()
                {
                    HelpShiftDelegate_sessionBegan(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void sessionEnded()
        {
            new RenderingThreadRunner().run(new Runnable()
            {
                @Override
                public void run()
                {
                    HelpShiftDelegate_sessionEnded(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void userCompletedCustomerSatisfactionSurvey(final int rating, final String feedback)
        {
            new RenderingThreadRunner().run(new Runnable()
            {
                @Override
                public void run()
                {
                    HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey(pointer, ctxPointer, rating, feedback);
                }
            });
        }

        @Override
        public void userRepliedToConversation(final String newMessage)
        {
            new RenderingThreadRunner().run(new Runnable()
            {
                @Override
                public void run()
                {
                    HelpShiftDelegate_userRepliedToConversation(pointer, ctxPointer, newMessage);
                }
            });
        }
    }


    /**
     * Built new for each checkIfConversationActive call. The update or the error goes back to
     * native code with the same pointer pair, and equality follows the same rules as
     * NativeHelpShiftDelegate.
     */
    private static class NativeHelpShiftConversationHandler implements HelpShiftConversationHandler
    {
        private final long pointer;
        private final long ctxPointer;

        NativeHelpShiftConversationHandler(long pointer, long ctxPointer)
        {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public int hashCode()
        {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeHelpShiftConversationHandler) {
                NativeHelpShiftConversationHandler handler = (NativeHelpShiftConversationHandler) obj;
                return this.pointer == handler.pointer &&
                        this.ctxPointer == handler.ctxPointer;
            } else {
                return false;
            }
        }

        @Override
        public void handleConversationUpdate(final boolean activeConversation)
        {
            new RenderingThreadRunner().run(new Runnable()
            {
                @Override
                public void run()
                {
                    HelpShiftConversationHandler_handleConversationUpdate(pointer, ctxPointer, activeConversation);
                }
            });
        }

        @Override
        public void handleConversationError()
        {
            new RenderingThreadRunner().run(new Runnable()
            {
                @Override
                public void run()
                {
                    HelpShiftConversationHandler_handleConversationError(pointer, ctxPointer);
                }
            });
        }
    }

    /**
     * Same scheme for requestUnreadMessagesCount: the count or the error is sent back to native
     * code along with the pointer pair.
     */
    private static class NativeHelpShiftNotificationHandler implements HelpShiftNotificationHandler
    {
        private final long pointer;
        private final long ctxPointer;

        NativeHelpShiftNotificationHandler(long pointer, long ctxPointer)
        {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public int hashCode()
        {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof NativeHelpShiftNotificationHandler)
            {
                NativeHelpShiftNotificationHandler handler = (NativeHelpShiftNotificationHandler) obj;
                return this.pointer == handler.pointer &&
                        this.ctxPointer == handler.ctxPointer;
            } else
            {
                return false;
            }
        }

        @Override
        public void handleNotificationCountUpdate(final int count)
        {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run()
                {
                    HelpShiftNotificationHandler_handleNotificationCountUpdate(pointer, ctxPointer, count);
                }
            });
        }

        @Override
        public void handleNotificationError()
        {
            new RenderingThreadRunner().run(new Runnable()
            {
                @Override
                public void run()
                {
                    HelpShiftNotificationHandler_handleNotificationError(pointer, ctxPointer);
                }
            });
        }
    }

    /**
     * Only the supplier is replaced. Handles linked earlier keep the implementations they already
     * got.
     */
    public static void initialize(final Supplier supplier)
    {
        implementationSupplier = supplier;
    }

    /**
     * An out-of-range handle gives a RuntimeException that names it. A freed slot is in range, so
     * it returns null instead.
     */
    public static HelpShiftApiProtocol getImplementation(final int handle)
    {
        if (handle < 0 || handle >= implementations.size())
        {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * The implementation is built before taking the lock, so a slow supplier does not hold up
     * other list users. The lock keeps indexOf followed by set or add from interleaving with
     * another link. For example, slots [A, null, C] reuse index 1, while slots [A, B] append and
     * return 2.
     */
    public static int link()
    {
        final HelpShiftApiProtocol implementation = implementationSupplier.get();
        synchronized (implementations)
        {
            final int handle = implementations.indexOf(null);
            if (handle < 0)
            {
                implementations.add(implementation);
                return implementations.size() - 1;
            }
            else
            {
                implementations.set(handle, implementation);
                return handle;
            }
        }
    }

    /**
     * Nulls the slot instead of removing it, so later handles keep their indices. Unlinking an
     * already freed handle passes the check and leaves the slot null.
     */
    public static void unlink(final int handle)
    {
        if (handle < 0 || handle >= implementations.size())
        {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        implementations.set(handle, null);
    }

    /**
     * This method and the forwarding methods below skip the range check. An out-of-range handle
     * throws IndexOutOfBoundsException from List.get, and a freed one throws NullPointerException.
     */
    public static boolean isAvailable(final int handle)
    {
        return implementations.get(handle).isAvailable();
    }

    /**
     * Each call wraps the pointers in a new object, and removal later relies on the wrapper's
     * value equality to find it.
     */
    public static void addDelegate(int handle, long pointer, long ctxPointer)
    {
        implementations.get(handle).addDelegate(
                new NativeHelpShiftDelegate(pointer, ctxPointer));
    }

    public static void removeDelegate(int handle, long pointer, long ctxPointer)
    {
        implementations.get(handle).removeDelegate(
                new NativeHelpShiftDelegate(pointer, ctxPointer));
    }

    /**
     * try-with-resources closes the stream. Any IOException, such as EOFException from an array
     * that is too short, is rethrown unchecked, so an empty array fails at the first readBoolean.
     */
    private static ContactUsPolicy convert_ByteArray_To_ContactUsPolicy(byte[] data) {
        try {
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
                return readContactUsPolicy(in);
            }
        }
        catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * The first byte is a flag, and nonzero means no policy. Only when it is zero does a
     * big-endian int follow, used as the enum ordinal. For example, bytes 00 00 00 00 01 give
     * values()[1], and a single 01 byte gives null. An ordinal outside the enum throws
     * ArrayIndexOutOfBoundsException, which is not wrapped.
     */
    private static ContactUsPolicy readContactUsPolicy(DataInputStream in) throws IOException {
        if (in.readBoolean()) {
            return null;
        }

        int enumValue = in.readInt();
        return ContactUsPolicy.values()[enumValue];
    }

    /**
     * Implemented on the native side. Each receives back the exact pointer pair the wrapper was
     * built with.
     */
    public static native void HelpShiftDelegate_userRepliedToConversation(long pointer, long ctx, String message);
    public static native void HelpShiftDelegate_conversationEnded(long pointer, long ctx);
    public static native void HelpShiftDelegate_didReceiveNotification(long pointer, long ctx, int count);
    public static native void HelpShiftDelegate_newConversationStarted(long pointer, long ctx, String message);
    public static native void HelpShiftDelegate_sessionBegan(long pointer, long ctx);
    public static native void HelpShiftDelegate_sessionEnded(long pointer, long ctx);
    public static native void HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey(
        long pointer, long ctx, int rating, String feedback);

    /**
     * Returns nothing; the result reaches native code only through the handler callbacks.
     */
    public static void checkIfConversationActive(int handle, long pointer, long ctxPointer)
    {
        implementations.get(handle).checkIfConversationActive(
            new NativeHelpShiftConversationHandler(pointer, ctxPointer));
    }

    public static void requestUnreadMessagesCount(int handle, long pointer, long ctxPointer)
    {
        implementations.get(handle).requestUnreadMessagesCount(
            new NativeHelpShiftNotificationHandler(pointer, ctxPointer));
    }

    /**
     * Native targets for the two handler wrappers, paired with the pointers given to
     * checkIfConversationActive and requestUnreadMessagesCount.
     */
    public static native void HelpShiftConversationHandler_handleConversationError(
        long pointer, long ctx);
    public static native void HelpShiftConversationHandler_handleConversationUpdate(
        long pointer, long ctx,  boolean active);

    public static native void HelpShiftNotificationHandler_handleNotificationCountUpdate(
        long pointer, long ctx,  int count);
    public static native void HelpShiftNotificationHandler_handleNotificationError(
        long pointer, long ctx);

    public static void addUserBooleanProperty(final int handle, final String key, final boolean value)
    {
        implementations.get(handle).addUserBooleanProperty(key, value);
    }

    /**
     * The date passes through as the string native code sent, without parsing here.
     */
    public static void addUserDateProperty(final int handle, final String key, final String value)
    {
        implementations.get(handle).addUserDateProperty(key, value);
    }

    public static void addUserIntProperty(final int handle, final String key, final int value)
    {
        implementations.get(handle).addUserIntProperty(key, value);
    }

    public static void addUserStringProperty(final int handle, final String key, final String value)
    {
        implementations.get(handle).addUserStringProperty(key, value);
    }

    public static void clearProperties(final int handle)
    {
        implementations.get(handle).clearProperties();
    }

    /**
     * Decodes before looking up the handle, so malformed data throws even when the handle is
     * valid. A set flag byte forwards null as the policy.
     */
    public static void setEnableContactUs(final int handle, byte[] data)
    {
        ContactUsPolicy contactUsPolicy = convert_ByteArray_To_ContactUsPolicy(data);
        implementations.get(handle).setEnableContactUs(contactUsPolicy);
    }

    public static void setLanguage(final int handle, final String language)
    {
        implementations.get(handle).setLanguage(language);
    }

    /**
     * The tag array is decoded by the helper inherited from ObjectMapper before forwarding.
     */
    public static void setTags(final int handle, byte[] data)
    {
        String[] tags = convert_ByteArray_To_StringArray(data);
        implementations.get(handle).setTags(tags);
    }

    public static void setUserIdentifier(final int handle, final String identifier, final String name, final String email)
    {
        implementations.get(handle).setUserIdentifier(identifier, name, email);
    }

    public static void setup(final int handle, final String appId, final String apiKey, final String domain)
    {
        implementations.get(handle).setup(appId, apiKey, domain);
    }

    public static void showFAQ(final int handle)
    {
        implementations.get(handle).showFAQ();
    }

    /**
     * Shares its name with the no-argument showFAQ, and native code picks between them by
     * signature.
     */
    public static void showFAQ(final int handle, final String sectionPublishId)
    {
        implementations.get(handle).showFAQ(sectionPublishId);
    }

    public static void showSingleFAQ(final int handle, final String publishId)
    {
        implementations.get(handle).showSingleFAQ(publishId);
    }

    public static void showSupportConversation(final int handle)
    {
        implementations.get(handle).showSupportConversation();
    }
}
