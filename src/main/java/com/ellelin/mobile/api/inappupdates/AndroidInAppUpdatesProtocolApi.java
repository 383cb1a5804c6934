/*
 * Bridges native code to a Java InAppUpdatesProtocolApi implementation. Native callers get an
 * integer handle from link, then call the static entry points with that handle and a
 * pointer/context pair that identifies their native callback. Each call wraps the pair in a
 * private listener class. When the implementation fires a callback, the listener serializes any
 * payload into a byte array and gives RenderingThreadRunner a Runnable that calls the matching
 * native method. Values cross in a flat format: each object or enum is preceded by a null flag,
 * and enums travel as ordinals. initialize must run before link.
 */
package com.ellelin.mobile.api.inappupdates;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidInAppUpdatesProtocolApi extends ObjectMapper {

    /**
     * Factory set by initialize and called by link once per handle it fills, so calling link while
     * this is still null throws NullPointerException.
     */
    private static Supplier implementationSupplier;

    /**
     * Slot table indexed by handle, where a null entry marks a freed handle that link may reuse.
     * The list only grows because unlink clears a slot instead of removing it, which keeps every
     * other handle's index stable.
     */
    private static List<InAppUpdatesProtocolApi> implementations =
            Collections.synchronizedList(new ArrayList<InAppUpdatesProtocolApi>());

    /**
     * Called once per link to supply the implementation stored in the slot being filled.
     */
    public interface Supplier {
        InAppUpdatesProtocolApi get();
    }

    /**
     * Replaces the supplier for later link calls only; slots already filled keep the
     * implementation they were given.
     */
    public static void initialize(Supplier supplier) {
        AndroidInAppUpdatesProtocolApi.implementationSupplier = supplier;
    }

    /**
     * Reuses the lowest freed slot before growing the list. Example: with handles 0, 1 and 2
     * linked and 1 unlinked, indexOf(null) is 1, so the next link fills slot 1 and returns 1; with
     * no null slot it appends and returns the previous size. synchronized keeps the search and the
     * write together across concurrent link calls.
     */
    public static synchronized int link() {
        int handle = implementations.indexOf(null);
        if (handle < 0) {
            handle = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(handle, implementationSupplier.get());
        }
        return handle;
    }

    /**
     * Range-checks the handle but not the slot's content, so a handle that was unlinked and not
     * yet reused returns null rather than throwing.
     */
    public static InAppUpdatesProtocolApi getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * Clears the slot rather than removing it so higher handles keep their index; the freed number
     * can be handed out again by a later link, and clearing the same handle twice has no further
     * effect.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        implementations.set(handle, null);
    }

    /**
     * These entry points index the list directly without getImplementation's check, so an
     * out-of-range handle raises the list's IndexOutOfBoundsException and an unlinked one raises
     * NullPointerException.
     */
    public static void installFlexibleUpdate(int handle) {
        implementations.get(handle).installFlexibleUpdate();
    }

    /**
     * A new listener is built for each request, and the implementation reports back through it
     * with the same pointer and context.
     */
    public static void requestAppUpdateInfo(int handle, long nativePointer, long nativeContext) {
        implementations.get(handle).requestAppUpdateInfo(new NativeRequestAppUpdateInfoListener(nativePointer, nativeContext));
    }

    public static void registerInstallStateListener(int handle, long nativePointer, long nativeContext) {
        implementations.get(handle).registerInstallStateListener(new NativeInstallStateListener(nativePointer, nativeContext));
    }

    public static void registerUserActionsListener(int handle, long nativePointer, long nativeContext) {
        implementations.get(handle).registerUserActionsListener(new NativeUserActionsListener(nativePointer, nativeContext));
    }

    /**
     * The listener passed here is a new object, so a match with the one given to
     * registerInstallStateListener has to come from equals, which compares the pointer and context
     * pair.
     */
    public static void unregisterInstallStateListener(int handle, long nativePointer, long nativeContext) {
        implementations.get(handle).unregisterInstallStateListener(new NativeInstallStateListener(nativePointer, nativeContext));
    }

    public static void unregisterUserActionsListener(int handle, long nativePointer, long nativeContext) {
        implementations.get(handle).unregisterUserActionsListener(new NativeUserActionsListener(nativePointer, nativeContext));
    }

    /**
     * The update type arrives in the null-flag-plus-ordinal format that writePlayUpdateType
     * produces and is decoded before the listener is built; a true flag decodes to null, which is
     * passed on unchanged.
     */
    public static void startUpdate(int handle, byte [] updateTypeArray, long nativePointer, long nativeContext) {
        PlayUpdateType updateType = convert_ByteArray_To_PlayUpdateType(updateTypeArray);
        NativeStartUpdateListener listener = new NativeStartUpdateListener(nativePointer, nativeContext);
        implementations.get(handle).startUpdate(updateType, listener);
    }

    /**
     * Each convert_*_To_ByteArray helper uses a fresh MemoryOutputStream, so the returned array
     * holds exactly one serialized value.
     */
    private static byte[] convert_PlayAppUpdateInfo_To_ByteArray(PlayAppUpdateInfo value) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writePlayAppUpdateInfo(value, stream);
        return stream.getByteArray();
    }

    private static byte[] convert_PlayInstallState_To_ByteArray(PlayInstallState value) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writePlayInstallState(value, stream);
        return stream.getByteArray();
    }

    private static byte[] convert_PlayUpdateType_To_ByteArray(PlayUpdateType value) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writePlayUpdateType(value, stream);
        return stream.getByteArray();
    }

    /**
     * Reads a single PlayUpdateType and ignores any trailing bytes. An IOException is rethrown
     * unchecked, so startUpdate needs no throws clause; for example, an empty array makes
     * readBoolean throw EOFException.
     */
    private static PlayUpdateType convert_ByteArray_To_PlayUpdateType(byte[] array) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(array))) {
            PlayUpdateType value = readPlayUpdateType(stream);
            return value;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * After the null flag, a non-null state writes bytes downloaded, error code, total bytes,
     * status and update type, in that order. The native reader depends on this order, so
     * reordering or inserting a field changes the format for both sides.
     */
    private static void writePlayInstallState(PlayInstallState value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeLong(value.getBytesDownloaded());
            writePlayInstallErrorCode(value.getInstallErrorCode(), stream);
            stream.writeLong(value.getTotalBytesToDownload());
            writePlayInstallStatus(value.getPlayInstallStatus(), stream);
            writePlayUpdateType(value.getPlayUpdateType(), stream);
        }
    }

    /**
     * Enums are written as ordinal(), so reordering or inserting constants in PlayInstallErrorCode
     * changes the integer sent for existing values even though their names stay the same.
     */
    private static void writePlayInstallErrorCode(PlayInstallErrorCode value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.ordinal());
        }
    }

    private static void writePlayUpdateType(PlayUpdateType value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.ordinal());
        }
    }

    /**
     * Reverses writePlayUpdateType: a true flag returns null, and otherwise the int indexes
     * values(). An index outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException,
     * which the IOException handler does not catch.
     */
    private static PlayUpdateType readPlayUpdateType(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) return null;
        return PlayUpdateType.values()[stream.readInt()];
    }

    private static void writePlayInstallStatus(PlayInstallStatus value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.ordinal());
        }
    }

    /**
     * Writes the null flag, version code, bytes downloaded, total bytes, flexible allowed,
     * immediate allowed, status, availability, update type, priority and staleness days, in that
     * order. The three enums and the staleness days each carry their own nested null flag, while
     * the primitive fields have none.
     */
    private static void writePlayAppUpdateInfo(PlayAppUpdateInfo value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.getAvailableVersionCode());
            stream.writeLong(value.getBytesDownloaded());
            stream.writeLong(value.getTotalBytesToDownload());
            stream.writeBoolean(value.getFlexibleUpdateAllowed());
            stream.writeBoolean(value.getImmediateUpdateAllowed());
            writePlayInstallStatus(value.getPlayInstallStatus(), stream);
            writePlayUpdateAvailability(value.getPlayUpdateAvailability(), stream);
            writePlayUpdateType(value.getInAppUpdateType(), stream);
            stream.writeInt(value.getUpdatePriority());
            writeInteger(value.getClientVersionStalenessDays(), stream);
        }
    }

    private static void writePlayUpdateAvailability(PlayUpdateAvailability value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.ordinal());
        }
    }

    /**
     * Boxed counterpart of the enum writers, used for the staleness-days field: null becomes a
     * lone true flag, and a value becomes false followed by the int.
     */
    private static void writeInteger(Integer value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value);
        }
    }

    /**
     * Wraps a native callback as a Java listener; pointer and ctxPointer are only stored and
     * handed back to native code, never dereferenced here.
     */
    private static class NativeInstallStateListener implements InstallStateListener {
        private final long pointer;
        private final long ctxPointer;

        NativeInstallStateListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Value equality on the pointer pair lets a listener rebuilt by
         * unregisterInstallStateListener equal the one registered earlier. hashCode combines the
         * same two fields so that hash-based collections agree with equals.
         */
        public boolean equals(Object object) {
            return object instanceof NativeInstallStateListener &&
                    this.pointer == ((NativeInstallStateListener) object).pointer &&
                    this.ctxPointer == ((NativeInstallStateListener) object).ctxPointer;
        }

        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * Serializes on the calling thread before posting, so the Runnable captures only the
         * finished byte array and not the state object; a null state becomes a single true flag.
         */
        public void onStateUpdated(PlayInstallState state) {
            final byte [] installState = convert_PlayInstallState_To_ByteArray(state);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    InstallStateListener_onStateUpdated(pointer, ctxPointer, installState);
                }
            });
        }
    }

    /**
     * Uses the same pointer-pair equality as NativeInstallStateListener. Its callbacks carry no
     * payload, so each one only posts the matching native call through a new
     * RenderingThreadRunner.
     */
    private static class NativeUserActionsListener implements UserActionsListener {
        private final long pointer;
        private final long ctxPointer;

        NativeUserActionsListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public boolean equals(Object object) {
            return object instanceof NativeUserActionsListener &&
                    this.pointer == ((NativeUserActionsListener) object).pointer &&
                    this.ctxPointer == ((NativeUserActionsListener) object).ctxPointer;
        }

        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        public void onUserAcceptedToInstallFlexibleUpdate() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    UserActionsListener_onUserAcceptedToInstallFlexibleUpdate(pointer, ctxPointer);
                }
            });
        }

        public void onUserAcceptedToInstallImmediateUpdate() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    UserActionsListener_onUserAcceptedToInstallImmediateUpdate(pointer, ctxPointer);
                }
            });
        }

        public void onUserDeclinedToInstallFlexibleUpdate() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    UserActionsListener_onUserDeclinedToInstallFlexibleUpdate(pointer, ctxPointer);
                }
            });
        }

        public void onUserDeclinedToInstallImmediateUpdate() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    UserActionsListener_onUserDeclinedToInstallImmediateUpdate(pointer, ctxPointer);
                }
            });
        }

        public void onFailureFlexibleUpdate() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    UserActionsListener_onFailureFlexibleUpdate(pointer, ctxPointer);
                }
            });
        }

        public void onFailureImmediateUpdate() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    UserActionsListener_onFailureImmediateUpdate(pointer, ctxPointer);
                }
            });
        }
    }

    /**
     * Every callback receives a PlayUpdateType, serialized with writePlayUpdateType before
     * posting, so all four native methods get the same byte format.
     */
    private static class NativeStartUpdateListener implements StartUpdateListener {
        private final long pointer;
        private final long ctxPointer;

        NativeStartUpdateListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public boolean equals(Object object) {
            return object instanceof NativeStartUpdateListener &&
                    this.pointer == ((NativeStartUpdateListener) object).pointer &&
                    this.ctxPointer == ((NativeStartUpdateListener) object).ctxPointer;
        }

        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        public void onSuccess(PlayUpdateType type) {
            final byte [] updateType = convert_PlayUpdateType_To_ByteArray(type);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    StartUpdateListener_onSuccess(pointer, ctxPointer, updateType);
                }
            });
        }
        public void onFailed(PlayUpdateType type) {
            final byte [] playUpdateType = convert_PlayUpdateType_To_ByteArray(type);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    StartUpdateListener_onFailed(pointer, ctxPointer, playUpdateType);

                }
            });
        }
        public void onPlayUpdateTypeIsNotAllowed(PlayUpdateType type) {
            final byte [] playUpdateType = convert_PlayUpdateType_To_ByteArray(type);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    StartUpdateListener_onPlayUpdateTypeIsNotAllowed(pointer, ctxPointer, playUpdateType);
                }
            });
        }
        public void onNeedToRequestAppUpdateInfo(PlayUpdateType type) {
            final byte [] playUpdateType = convert_PlayUpdateType_To_ByteArray(type);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    StartUpdateListener_onNeedToRequestAppUpdateInfo(pointer, ctxPointer, playUpdateType);
                }
            });
        }
    }

    /**
     * onSuccess serializes the full PlayAppUpdateInfo record, while onFailure passes the error
     * text as a plain String; errorText is declared final so the Runnable can capture it.
     */
    private static class NativeRequestAppUpdateInfoListener implements RequestAppUpdateInfoListener {
        private final long pointer;
        private final long ctxPointer;

        NativeRequestAppUpdateInfoListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public boolean equals(Object object) {
            return object instanceof NativeRequestAppUpdateInfoListener &&
                    this.pointer == ((NativeRequestAppUpdateInfoListener) object).pointer &&
                    this.ctxPointer == ((NativeRequestAppUpdateInfoListener) object).ctxPointer;
        }

        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        public void onSuccess(PlayAppUpdateInfo info) {
            final byte [] appUpdateInfo = convert_PlayAppUpdateInfo_To_ByteArray(info);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    RequestAppUpdateInfoListener_onSuccess(pointer, ctxPointer, appUpdateInfo);

                }
            });
        }
        public void onFailure(final String errorText) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    RequestAppUpdateInfoListener_onFailure(pointer, ctxPointer, errorText);
                }
            });
        }

    }

    /**
     * Native entry points reached through JNI. Each receives back the pointer and context the
     * caller supplied, and the payload methods also get the serialized bytes or text described
     * above.
     */
    public static native void InstallStateListener_onStateUpdated(long pointer, long ctxPointer, byte [] installState);
    public static native void UserActionsListener_onUserAcceptedToInstallFlexibleUpdate(long pointer, long ctxPointer);
    public static native void UserActionsListener_onUserAcceptedToInstallImmediateUpdate(long pointer, long ctxPointer);
    public static native void UserActionsListener_onUserDeclinedToInstallFlexibleUpdate(long pointer, long ctxPointer);
    public static native void UserActionsListener_onUserDeclinedToInstallImmediateUpdate(long pointer, long ctxPointer);
    public static native void UserActionsListener_onFailureFlexibleUpdate(long pointer, long ctxPointer);
    public static native void UserActionsListener_onFailureImmediateUpdate(long pointer, long ctxPointer);
    public static native void StartUpdateListener_onSuccess(long pointer, long ctxPointer, byte [] updateType);
    public static native void StartUpdateListener_onFailed(long pointer, long ctxPointer, byte [] updateType);
    public static native void StartUpdateListener_onPlayUpdateTypeIsNotAllowed(long pointer, long ctxPointer, byte [] updateType);
    public static native void StartUpdateListener_onNeedToRequestAppUpdateInfo(long pointer, long ctxPointer, byte [] updateType);
    public static native void RequestAppUpdateInfoListener_onSuccess(long pointer, long ctxPointer, byte [] appUpdateInfo);
    public static native void RequestAppUpdateInfoListener_onFailure(long pointer, long ctxPointer, String error);
}
