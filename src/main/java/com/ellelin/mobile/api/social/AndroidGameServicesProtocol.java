/*
 * Bridges native code to a pluggable game-services implementation through integer handles. link
 * asks the registered Supplier for a new GameServicesProtocol and stores it at a list index, and
 * native code passes that index back on every later call. Each call looks up the implementation by
 * handle, and asynchronous calls first wrap the caller's native callback and context pointers in
 * one of the Native* listeners. When the implementation reports back, the listener serializes any
 * enum or UserInfo argument into a byte array and hands the matching native method call to
 * RenderingThreadRunner. initialize must run before link.
 */
package com.ellelin.mobile.api.social;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every member is static, and ObjectMapper.writeString is used to encode the UserInfo strings.
 */
public final class AndroidGameServicesProtocol extends ObjectMapper {

    /**
     * Set by initialize and read by link; it stays null until initialize runs, so a link before
     * that fails with NullPointerException when get is called on it.
     */
    private static Supplier implementationSupplier;
    /**
     * Handle table: a handle is an index into this list and a null entry is a freed slot. Each
     * single call on the list is synchronized, but link also holds the list's lock so that its
     * indexOf followed by add or set cannot interleave with another link.
     */
    private static List<GameServicesProtocol> implementations = Collections.synchronizedList(new ArrayList<GameServicesProtocol>());

    /**
     * Only affects later links; implementations already stored in the table keep running.
     */
    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    /**
     * A negative or too-large handle throws, while an unlinked handle inside the range returns
     * null rather than throwing.
     */
    @SuppressWarnings("WeakerAccess")
    public static GameServicesProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * Returns the lowest free handle, reusing a slot freed by unlink before growing the list.
     * Example: with entries [A, null, C], indexOf(null) gives 1, so the new implementation goes
     * into slot 1 and 1 is returned; with [A, B] nothing is null, so it is appended and 2 is
     * returned.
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

    /**
     * Nulls the slot instead of removing it so every other handle keeps its index, and the next
     * link reuses it. Later calls that pass this handle reach the null entry and throw
     * NullPointerException.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        implementations.set(handle, null);
    }

    /**
     * The bytes are decoded before the lookup; a leading true flag hands null to the
     * implementation.
     */
    public static void setIOSAuthType(int handle, byte[] authTypeBytes) {
        IosAuthType auth = convert_ByteArray_To_IosAuthType(authTypeBytes);

        implementations.get(handle).setIOSAuthType(auth);
    }

    /**
     * The pointer pair is only stored and later passed back to native code, never read in Java;
     * the outcome arrives through NativeSignInStatusListener.
     */
    public static void signIn(int handle, long callbackPointer, long ctxPointer) {
        SignInStatusListener callback = new NativeSignInStatusListener(callbackPointer, ctxPointer);

        implementations.get(handle).signIn(callback);
    }

    public static void isSignedIn(int handle, long callbackPointer, long ctxPointer) {
        IsSignedInListener callback = new NativeIsSignedInListener(callbackPointer, ctxPointer);

        implementations.get(handle).isSignedIn(callback);
    }

    public static void getUserInfo(int handle, long callbackPointer, long ctxPointer) {
        UserInfoListener callback = new NativeUserInfoListener(callbackPointer, ctxPointer);

        implementations.get(handle).getUserInfo(callback);
    }

    /**
     * leaderboardId is passed through unchanged; the progress or error comes back through
     * NativeLeaderboardProgressCallback.
     */
    public static void getLeaderboardProgress(int handle, String leaderboardId, long callbackPointer, long ctxPointer) {
        LeaderboardProgressCallback callback = new NativeLeaderboardProgressCallback(callbackPointer, ctxPointer);

        implementations.get(handle).getLeaderboardProgress(leaderboardId, callback);
    }

    /**
     * One NativeGameServicesListener shape serves every action that reports only success or
     * failure, here and in the three achievement actions below.
     */
    public static void submitLeaderboardScore(int handle, String leaderboardId, int score, long callbackPointer, long ctxPointer) {
        GameServicesListener callback = new NativeGameServicesListener(callbackPointer, ctxPointer);

        implementations.get(handle).submitLeaderboardScore(leaderboardId, score, callback);
    }

    /**
     * The display methods take no callback and report nothing back to native code.
     */
    public static void displayLeaderboard(int handle, String leaderboardId) {
        implementations.get(handle).displayLeaderboard(leaderboardId);
    }

    public static void displayAchievements(int handle) {
        implementations.get(handle).displayAchievements();
    }

    /**
     * The profile getters are synchronous: the value returns straight to the native caller instead
     * of going through a callback.
     */
    public static String getProfileId(int handle) {
        return implementations.get(handle).getProfileId();
    }

    public static String getProfileNickname(int handle) {
        return implementations.get(handle).getProfileNickname();
    }

    public static String getProfileFirstName(int handle) {
        return implementations.get(handle).getProfileFirstName();
    }

    public static String getProfileLastName(int handle) {
        return implementations.get(handle).getProfileLastName();
    }

    public static void getAchievementPercentProgress(int handle, String achievementId, long callbackPointer, long ctxPointer) {
        AchievementProgressCallback callback = new NativeAchievementProgressCallback(callbackPointer, ctxPointer);

        implementations.get(handle).getAchievementPercentProgress(achievementId, callback);
    }

    public static void unlockAchievement(int handle, String achievementId, long callbackPointer, long ctxPointer) {
        GameServicesListener callback = new NativeGameServicesListener(callbackPointer, ctxPointer);

        implementations.get(handle).unlockAchievement(achievementId, callback);
    }

    /**
     * steps is forwarded as given, with no range check at this layer.
     */
    public static void incrementAchievement(int handle, String achievementId, int steps, long callbackPointer, long ctxPointer) {
        GameServicesListener callback = new NativeGameServicesListener(callbackPointer, ctxPointer);

        implementations.get(handle).incrementAchievement(achievementId, steps, callback);
    }

    public static void resetAchievements(int handle, long callbackPointer, long ctxPointer) {
        GameServicesListener callback = new NativeGameServicesListener(callbackPointer, ctxPointer);

        implementations.get(handle).resetAchievements(callback);
    }

    /**
     * Reads from the array through a DataInputStream. An IOException, such as EOFException from a
     * too-short array, is rethrown as RuntimeException because setIOSAuthType declares no checked
     * exceptions.
     */
    private static IosAuthType convert_ByteArray_To_IosAuthType(byte[] array) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(array))) {
            return readIosAuthType(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a one-byte flag and, when it is false, a four-byte big-endian int used as an index
     * into IosAuthType.values(). Example: the bytes 00 00 00 00 01 read as false then 1, selecting
     * the second constant; an index outside values() throws ArrayIndexOutOfBoundsException.
     */
    private static IosAuthType readIosAuthType(DataInputStream stream) throws IOException {
        // A leading true flag marks a null value
        return stream.readBoolean() ? null : IosAuthType.values()[stream.readInt()];
    }

    /**
     * Produces the flag-then-ordinal layout. Reordering GameServiceError constants changes the int
     * written for each one, so both sides of the bridge must agree on the order.
     */
    private static byte[] convert_GameServiceError_To_ByteArray(GameServiceError value) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writeGameServiceError(value, stream);
        return stream.getByteArray();
    }

    /**
     * A null error is written as the true flag alone, with no ordinal after it.
     */
    private static void writeGameServiceError(GameServiceError value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
            return;
        }
        stream.writeBoolean(false);
        stream.writeInt(value.ordinal());
    }

    private static byte[] convert_UserInfo_To_ByteArray(UserInfo value) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writeUserInfo(value, stream);
        return stream.getByteArray();
    }

    /**
     * Writes the false flag, then nine strings in this fixed order. Whoever decodes the bytes must
     * read them in the same order, so adding or moving a field here has to be matched there.
     */
    private static void writeUserInfo(UserInfo value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
            return;
        }
        stream.writeBoolean(false);
        ObjectMapper.writeString(value.getUserID(), stream);
        ObjectMapper.writeString(value.getPublicKeyUrl(), stream);
        ObjectMapper.writeString(value.getSignature(), stream);
        ObjectMapper.writeString(value.getSalt(), stream);
        ObjectMapper.writeString(value.getTimestamp(), stream);
        ObjectMapper.writeString(value.getBundle(), stream);
        ObjectMapper.writeString(value.getPlayerDisplayName(), stream);
        ObjectMapper.writeString(value.getServerAuthToken(), stream);
        ObjectMapper.writeString(value.getIdentityToken(), stream);
    }

    /**
     * These are native entry points implemented outside Java. Each receives the pointer pair held
     * by the listener that fired it, plus that listener's serialized arguments.
     */
    public static native void SignInStatusListener_onChanged(long callbackPointer, long ctxPointer, boolean isSuccess, byte[] userInfo);

    public static native void SignInStatusListener_onFail(long callbackPointer, long ctxPointer, byte[] error, String errorMessage);

    public static native void IsSignedInListener_isSignedIn(long callbackPointer, long ctxPointer, boolean isSignedIn);

    public static native void UserInfoListener_onSuccess(long callbackPointer, long ctxPointer, byte[] userInfo);

    public static native void UserInfoListener_onFailure(long callbackPointer, long ctxPointer, byte[] error, String errorMessage);

    public static native void LeaderboardProgressCallback_onProgressReceiveError(long callbackPointer, long ctxPointer, byte[] error, String errorMessage);

    public static native void LeaderboardProgressCallback_onProgressReceiveSuccess(long callbackPointer, long ctxPointer, int progress);

    public static native void GameServicesListener_onSuccess(long callbackPointer, long ctxPointer);

    public static native void GameServicesListener_onFail(long callbackPointer, long ctxPointer, byte[] error, String errorMessage);

    public static native void AchievementProgressCallback_onError(long callbackPointer, long ctxPointer, byte[] error, String errorMessage);

    public static native void AchievementProgressCallback_onAchievementPercentProgress(long callbackPointer, long ctxPointer, int progress);

    /**
     * Holds the pointer pair for one signIn call and forwards both outcomes to the matching native
     * functions.
     */
    private static class NativeSignInStatusListener implements SignInStatusListener {

        private final long pointer;
        private final long ctxPointer;

        NativeSignInStatusListener(long pointer, long ctxPointer) {
            super();
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Equality uses the pointer pair alone, so two wrappers built separately for the same
         * native callback and context compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeSignInStatusListener) {
                NativeSignInStatusListener listener = (NativeSignInStatusListener) obj;
                return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
            }
            return false;
        }

        /**
         * XOR of the two pointer hashes, consistent with equals; a pair whose two pointers are
         * equal hashes to 0.
         */
        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * The UserInfo is serialized on the calling thread before the Runnable is built, so the
         * Runnable captures only final values.
         */
        @Override
        public void onChanged(final boolean isSuccess, UserInfo userInfo) {
            final byte[] l_userInfo = convert_UserInfo_To_ByteArray(userInfo);
            // A new RenderingThreadRunner is created for each callback and given the native call
            // to run.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    SignInStatusListener_onChanged(pointer, ctxPointer, isSuccess, l_userInfo);
                }
            });
        }

        @Override
        public void onFail(GameServiceError error, final String errorMessage) {
            final byte[] l_error = convert_GameServiceError_To_ByteArray(error);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    SignInStatusListener_onFail(pointer, ctxPointer, l_error, errorMessage);
                }
            });
        }
    }

    /**
     * Nothing needs serializing here: the boolean goes to native code as it is.
     */
    private static class NativeIsSignedInListener implements IsSignedInListener {

        private final long pointer;
        private final long ctxPointer;

        NativeIsSignedInListener(long pointer, long ctxPointer) {
            super();
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeIsSignedInListener) {
                NativeIsSignedInListener listener = (NativeIsSignedInListener) obj;
                return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void isSignedIn(final boolean isSignedIn) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    IsSignedInListener_isSignedIn(pointer, ctxPointer, isSignedIn);
                }
            });
        }
    }

    /**
     * Same pattern as the sign-in wrapper; success carries serialized UserInfo and failure carries
     * a serialized error plus message.
     */
    private static class NativeUserInfoListener implements UserInfoListener {

        private final long pointer;
        private final long ctxPointer;

        NativeUserInfoListener(long pointer, long ctxPointer) {
            super();
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeUserInfoListener) {
                NativeUserInfoListener listener = (NativeUserInfoListener) obj;
                return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onSuccess(UserInfo userInfo) {
            final byte[] l_userInfo = convert_UserInfo_To_ByteArray(userInfo);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    UserInfoListener_onSuccess(pointer, ctxPointer, l_userInfo);
                }
            });
        }

        @Override
        public void onFailure(GameServiceError error, final String errorMessage) {
            final byte[] l_error = convert_GameServiceError_To_ByteArray(error);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    UserInfoListener_onFailure(pointer, ctxPointer, l_error, errorMessage);
                }
            });
        }
    }

    /**
     * The progress int is passed to native code unchanged; only the error path serializes.
     */
    private static class NativeLeaderboardProgressCallback implements LeaderboardProgressCallback {

        private final long pointer;
        private final long ctxPointer;

        NativeLeaderboardProgressCallback(long pointer, long ctxPointer) {
            super();
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeLeaderboardProgressCallback) {
                NativeLeaderboardProgressCallback listener = (NativeLeaderboardProgressCallback) obj;
                return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onProgressReceiveError(GameServiceError error, final String errorMessage) {
            final byte[] l_error = convert_GameServiceError_To_ByteArray(error);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    LeaderboardProgressCallback_onProgressReceiveError(pointer, ctxPointer, l_error, errorMessage);
                }
            });
        }

        @Override
        public void onProgressReceiveSuccess(final int progress) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    LeaderboardProgressCallback_onProgressReceiveSuccess(pointer, ctxPointer, progress);
                }
            });
        }
    }

    /**
     * Shared by submitLeaderboardScore, unlockAchievement, incrementAchievement and
     * resetAchievements; success has no payload.
     */
    private static class NativeGameServicesListener implements GameServicesListener {

        private final long pointer;
        private final long ctxPointer;

        NativeGameServicesListener(long pointer, long ctxPointer) {
            super();
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeGameServicesListener) {
                NativeGameServicesListener listener = (NativeGameServicesListener) obj;
                return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onSuccess() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    GameServicesListener_onSuccess(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void onFail(GameServiceError error, final String errorMessage) {
            final byte[] l_error = convert_GameServiceError_To_ByteArray(error);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    GameServicesListener_onFail(pointer, ctxPointer, l_error, errorMessage);
                }
            });
        }
    }

    /**
     * The percent value is forwarded as received, with no clamping or scaling.
     */
    private static class NativeAchievementProgressCallback implements AchievementProgressCallback {

        private final long pointer;
        private final long ctxPointer;

        NativeAchievementProgressCallback(long pointer, long ctxPointer) {
            super();
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeAchievementProgressCallback) {
                NativeAchievementProgressCallback listener = (NativeAchievementProgressCallback) obj;
                return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onError(GameServiceError error, final String errorMessage) {
            final byte[] l_error = convert_GameServiceError_To_ByteArray(error);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AchievementProgressCallback_onError(pointer, ctxPointer, l_error, errorMessage);
                }
            });
        }

        @Override
        public void onAchievementPercentProgress(final int percent) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AchievementProgressCallback_onAchievementPercentProgress(pointer, ctxPointer, percent);
                }
            });
        }
    }

    /**
     * link calls this for every new or reused handle; GameServicesInitializer registers one that
     * builds a Google Play implementation.
     */
    public interface Supplier {
        GameServicesProtocol get();
    }
}
