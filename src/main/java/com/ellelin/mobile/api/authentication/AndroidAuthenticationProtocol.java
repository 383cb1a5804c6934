/*
 * Connects native code to Java authentication implementations. Native code calls link to get an
 * integer handle. It then calls the static dispatch methods with that handle, with enum arguments
 * encoded as byte arrays, and with a pointer pair that identifies its callback. Each dispatch
 * method decodes the type, wraps the pointer pair in a listener adapter, and forwards the call to
 * the implementation stored at that handle. The adapters serialize results to bytes and give a
 * Runnable that calls the matching native method to a RenderingThreadRunner. initialize(Supplier)
 * must run before link, and a handle stays usable until unlink clears its slot.
 */
package com.ellelin.mobile.api.authentication;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidAuthenticationProtocol extends ObjectMapper {
    /**
     * Factory that link calls once per handle to build a fresh implementation.
     */
    public interface Supplier {
        AuthenticationProtocol get();
    }

    /**
     * Set by initialize(Supplier) and read by every later link, so replacing it affects only
     * implementations linked afterwards; link throws NullPointerException if it was never set.
     */
    private static Supplier implementationSupplier;
    /**
     * A handle is an index into this list, and a null entry marks a slot freed by unlink that link
     * can reuse. The synchronized wrapper makes single get, set and add calls atomic.
     */
    private static List<AuthenticationProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    /**
     * Encodes an AuthError as a null flag followed by its ordinal; for example, NETWORK_ERROR is
     * written as false then 9.
     */
    private static byte[] convert_AuthError_To_ByteArray(AuthError error) {
        MemoryOutputStream out = new MemoryOutputStream();
        writeAuthError(error, out);
        return out.getByteArray();
    }

    /**
     * Decodes the type bytes that native code passes in. An IOException, such as an EOFException
     * from a buffer shorter than the flag plus the int, is rethrown unchecked because none of the
     * callers declare it.
     */
    private static AuthenticationTypes convert_ByteArray_To_AuthenticationTypes(byte[] buffer) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer))) {
            return readAuthenticationTypes(in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] convert_CredentialState_To_ByteArray(CredentialState credentialState) {
        MemoryOutputStream out = new MemoryOutputStream();
        writeCredentialState(credentialState, out);
        return out.getByteArray();
    }

    /**
     * Produces the null flag, then the element count, then each element in its own null-flag form;
     * for example, [GOOGLE] becomes false, 1, false, 1.
     */
    private static byte[] convert_ListOfAuthenticationTypes_To_ByteArray(List<AuthenticationTypes> authenticationTypes) {
        MemoryOutputStream out = new MemoryOutputStream();
        writeListOfAuthenticationTypes(authenticationTypes, out);
        return out.getByteArray();
    }

    private static byte[] convert_UserInfo_To_ByteArray(UserInfo userInfo) {
        MemoryOutputStream out = new MemoryOutputStream();
        writeUserInfo(userInfo, out);
        return out.getByteArray();
    }

    /**
     * Implemented in native code; each of these receives back the pointer pair supplied with the
     * request, plus any serialized result.
     */
    public static native void AuthInitializationListener_onInitialized(long pointer, long ctxPointer);

    public static native void OperationListener_onFail(long pointer, long ctxPointer, String message, byte[] error);

    public static native void OperationListener_onSuccess(long pointer, long ctxPointer);

    public static native void SignInAvailabilityListener_onComplete(long pointer, long ctxPointer, boolean isAvailable);

    public static native void SignInCredentialStateListener_onFail(long pointer, long ctxPointer, String message, byte[] error);

    public static native void SignInCredentialStateListener_onSuccess(long pointer, long ctxPointer, byte[] state);

    public static native void SignInWithListener_onFail(long pointer, long ctxPointer, String message, byte[] error);

    public static native void SignInWithListener_onSuccess(long pointer, long ctxPointer, byte[] userInfo);

    /**
     * Returns synchronously, so native code gets the encoded list as the return value rather than
     * through a callback. An out-of-range handle surfaces as the list's IndexOutOfBoundsException,
     * and an unlinked one as a NullPointerException.
     */
    public static byte[] getAvailableAuthentications(int handle) {
        return convert_ListOfAuthenticationTypes_To_ByteArray(implementations.get(handle).getAvailableAuthentications());
    }

    /**
     * Range-checked lookup; a freed slot inside the range returns null instead of throwing.
     */
    public static AuthenticationProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * The type is decoded before the listener exists, so a malformed buffer throws before the
     * implementation is reached, and no native callback fires for that request.
     */
    public static void getSignInCredentialState(int handle, byte[] typeBytes, long pointer, long ctxPointer) {
        AuthenticationTypes type = convert_ByteArray_To_AuthenticationTypes(typeBytes);
        NativeSignInCredentialStateListener listener = new NativeSignInCredentialStateListener(pointer, ctxPointer);
        implementations.get(handle).getSignInCredentialState(type, listener);
    }

    /**
     * Shares NativeSignInWithListener with signInWith, so success is reported through
     * SignInWithListener_onSuccess as encoded UserInfo.
     */
    public static void getUserInfo(int handle, byte[] typeBytes, long pointer, long ctxPointer) {
        AuthenticationTypes type = convert_ByteArray_To_AuthenticationTypes(typeBytes);
        NativeSignInWithListener listener = new NativeSignInWithListener(pointer, ctxPointer);
        implementations.get(handle).getUserInfo(type, listener);
    }

    /**
     * Must run before the first link; only the supplier is stored here, and no implementation is
     * created yet.
     */
    public static void initialize(Supplier implementationSupplier) {
        AndroidAuthenticationProtocol.implementationSupplier = implementationSupplier;
    }

    /**
     * Overloaded by parameter types with the supplier version; this one initializes the
     * already-linked implementation at the handle.
     */
    public static void initialize(int handle, long pointer, long ctxPointer) {
        NativeAuthInitializationListener listener = new NativeAuthInitializationListener(pointer, ctxPointer);
        implementations.get(handle).initialize(listener);
    }

    public static void isSignInAvailableWith(int handle, byte[] typeBytes, long pointer, long ctxPointer) {
        AuthenticationTypes type = convert_ByteArray_To_AuthenticationTypes(typeBytes);
        NativeSignInAvailabilityListener listener = new NativeSignInAvailabilityListener(pointer, ctxPointer);
        implementations.get(handle).isSignInAvailableWith(type, listener);
    }

    /**
     * Holding the synchronized list's own lock makes the null search and the insert a single step,
     * so two concurrent links cannot receive the same handle. For example, [A, null, C] returns 1
     * and fills slot 1, while [A, B] appends and returns 2.
     */
    public static int link() {
        synchronized (implementations) {
            int result = implementations.indexOf(null);
            if (result < 0) {
                result = implementations.size();
                implementations.add(implementationSupplier.get());
            } else {
                implementations.set(result, implementationSupplier.get());
            }
            return result;
        }
    }

    /**
     * A flag of true means null; otherwise the int indexes values(), so an ordinal outside 0..4
     * throws ArrayIndexOutOfBoundsException, which is not wrapped by the caller's IOException
     * catch.
     */
    private static AuthenticationTypes readAuthenticationTypes(DataInputStream in) throws IOException {
        boolean isNull = in.readBoolean();
        return isNull ? null : AuthenticationTypes.values()[in.readInt()];
    }

    public static void revokeAccountAccess(int handle, byte[] typeBytes, long pointer, long ctxPointer) {
        AuthenticationTypes type = convert_ByteArray_To_AuthenticationTypes(typeBytes);
        NativeOperationListener listener = new NativeOperationListener(pointer, ctxPointer);
        implementations.get(handle).revokeAccountAccess(type, listener);
    }

    public static void signInWith(int handle, byte[] typeBytes, long pointer, long ctxPointer) {
        AuthenticationTypes type = convert_ByteArray_To_AuthenticationTypes(typeBytes);
        NativeSignInWithListener listener = new NativeSignInWithListener(pointer, ctxPointer);
        implementations.get(handle).signInWith(type, listener);
    }

    public static void signOutFrom(int handle, byte[] typeBytes, long pointer, long ctxPointer) {
        AuthenticationTypes type = convert_ByteArray_To_AuthenticationTypes(typeBytes);
        NativeOperationListener listener = new NativeOperationListener(pointer, ctxPointer);
        implementations.get(handle).signOutFrom(type, listener);
    }

    /**
     * Sets the slot to null rather than removing it, so the other handles keep their indices; the
     * next link hands out this index again.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        implementations.set(handle, null);
    }

    /**
     * All the enum writers share one layout: true alone for null, otherwise false followed by the
     * ordinal as an int, which matches what readAuthenticationTypes reads.
     */
    private static void writeAuthError(AuthError obj, MemoryOutputStream out) {
        if (obj == null) {
            out.writeBoolean(true);
        } else {
            out.writeBoolean(false);
            out.writeInt(obj.ordinal());
        }
    }

    private static void writeAuthenticationTypes(AuthenticationTypes obj, MemoryOutputStream out) {
        if (obj == null) {
            out.writeBoolean(true);
        } else {
            out.writeBoolean(false);
            out.writeInt(obj.ordinal());
        }
    }

    private static void writeCredentialState(CredentialState obj, MemoryOutputStream out) {
        if (obj == null) {
            out.writeBoolean(true);
        } else {
            out.writeBoolean(false);
            out.writeInt(obj.ordinal());
        }
    }

    /**
     * The size is read once, so the count written always matches the number of elements that
     * follow.
     */
    private static void writeListOfAuthenticationTypes(List<AuthenticationTypes> obj, MemoryOutputStream out) {
        if (obj == null) {
            out.writeBoolean(true);
        } else {
            out.writeBoolean(false);
            int n0 = obj.size();
            out.writeInt(n0);
            for (int i0 = 0; i0 < n0; ++i0) {
                writeAuthenticationTypes(obj.get(i0), out);
            }
        }
    }

    /**
     * Writes thirteen strings through ObjectMapper's writeString in a fixed order, and the native
     * reader depends on that order, so inserting or reordering a field changes the format.
     */
    private static void writeUserInfo(UserInfo obj, MemoryOutputStream out) {
        if (obj == null) {
            out.writeBoolean(true);
        } else {
            out.writeBoolean(false);
            writeString(obj.getUserID(), out);
            writeString(obj.getEmail(), out);
            writeString(obj.getName(), out);
            writeString(obj.getGivenName(), out);
            writeString(obj.getFamilyName(), out);
            writeString(obj.getPhotoUrl(), out);
            writeString(obj.getNamePrefix(), out);
            writeString(obj.getNameSuffix(), out);
            writeString(obj.getMiddleName(), out);
            writeString(obj.getNickname(), out);
            writeString(obj.getAuthorizationCode(), out);
            writeString(obj.getIdentityToken(), out);
            writeString(obj.getRealUserStatusString(), out);
        }
    }

    /**
     * Adapter that turns credential-state results into calls to the native
     * SignInCredentialStateListener entry points for one pointer pair.
     */
    private static class NativeSignInCredentialStateListener implements SignInCredentialStateListener {
        private final long pointer;
        private final long ctxPointer;

        NativeSignInCredentialStateListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Equality is based on both pointers, so two adapters created for the same native callback
         * compare equal.
         */
        @Override
        public boolean equals(Object other) {
            return (other instanceof NativeSignInCredentialStateListener) && pointer == ((NativeSignInCredentialStateListener) other).pointer && ctxPointer == ((NativeSignInCredentialStateListener) other).ctxPointer;
        }

        @Override
        public int hashCode() {
            // XOR of both hashes, consistent with equals because equal pairs always give equal
            // values.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFail(String message, AuthError error) {
            // The error is serialized before the hand-off, so the Runnable captures only the
            // finished bytes; a null error is encoded as the flag true alone.
            byte[] l_error = convert_AuthError_To_ByteArray(error);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAuthenticationProtocol.SignInCredentialStateListener_onFail(pointer, ctxPointer, message, l_error);
                }
            });
        }

        @Override
        public void onSuccess(CredentialState state) {
            // A null state is encoded as the flag true alone, so native code can tell it apart
            // from any ordinal.
            byte[] l_credentialState = convert_CredentialState_To_ByteArray(state);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAuthenticationProtocol.SignInCredentialStateListener_onSuccess(pointer, ctxPointer, l_credentialState);
                }
            });
        }
    }

    /**
     * Used by both signInWith and getUserInfo, since both report a UserInfo.
     */
    private static class NativeSignInWithListener implements SignInWithListener {
        private final long pointer;
        private final long ctxPointer;

        NativeSignInWithListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object other) {
            return (other instanceof NativeSignInWithListener) && pointer == ((NativeSignInWithListener) other).pointer && ctxPointer == ((NativeSignInWithListener) other).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFail(String message, AuthError error) {
            byte[] l_error = convert_AuthError_To_ByteArray(error);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAuthenticationProtocol.SignInWithListener_onFail(pointer, ctxPointer, message, l_error);
                }
            });
        }

        @Override
        public void onSuccess(UserInfo userInfo) {
            // The full UserInfo is serialized on the calling thread before the Runnable is queued.
            byte[] l_userInfo = convert_UserInfo_To_ByteArray(userInfo);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAuthenticationProtocol.SignInWithListener_onSuccess(pointer, ctxPointer, l_userInfo);
                }
            });
        }
    }

    /**
     * Used by revokeAccountAccess and signOutFrom, which report only success or failure.
     */
    private static class NativeOperationListener implements OperationListener {
        private final long pointer;
        private final long ctxPointer;

        NativeOperationListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object other) {
            return (other instanceof NativeOperationListener) && pointer == ((NativeOperationListener) other).pointer && ctxPointer == ((NativeOperationListener) other).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFail(String message, AuthError error) {
            byte[] l_error = convert_AuthError_To_ByteArray(error);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAuthenticationProtocol.OperationListener_onFail(pointer, ctxPointer, message, l_error);
                }
            });
        }

        @Override
        public void onSuccess() {
            // Success carries no payload, so nothing is serialized; only the pointer pair is
            // passed on.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAuthenticationProtocol.OperationListener_onSuccess(pointer, ctxPointer);
                }
            });
        }
    }

    private static class NativeSignInAvailabilityListener implements SignInAvailabilityListener {
        private final long pointer;
        private final long ctxPointer;

        NativeSignInAvailabilityListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object other) {
            return (other instanceof NativeSignInAvailabilityListener) && pointer == ((NativeSignInAvailabilityListener) other).pointer && ctxPointer == ((NativeSignInAvailabilityListener) other).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onComplete(boolean isAvailable) {
            // The boolean is passed to native code directly, with no byte encoding.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAuthenticationProtocol.SignInAvailabilityListener_onComplete(pointer, ctxPointer, isAvailable);
                }
            });
        }
    }

    private static class NativeAuthInitializationListener implements AuthInitializationListener {
        private final long pointer;
        private final long ctxPointer;

        NativeAuthInitializationListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object other) {
            return (other instanceof NativeAuthInitializationListener) && pointer == ((NativeAuthInitializationListener) other).pointer && ctxPointer == ((NativeAuthInitializationListener) other).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onInitialized() {
            // Passes only the pointer pair back, which signals to native code that the handle's
            // implementation is ready.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAuthenticationProtocol.AuthInitializationListener_onInitialized(pointer, ctxPointer);
                }
            });
        }
    }
}
