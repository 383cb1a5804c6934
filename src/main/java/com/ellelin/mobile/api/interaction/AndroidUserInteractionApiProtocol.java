/*
 * Exposes user-interaction calls to native code through integer handles, each naming an
 * implementation in a shared list. initialize stores a supplier; link asks it for an
 * implementation and returns its slot, unlink empties the slot, and the other static methods look
 * up the slot and forward to it. Native listener pointers are wrapped in small objects that, when
 * called, serialize any event data into bytes and pass a Runnable to a RenderingThreadRunner,
 * which invokes the matching native callback. initialize must run before link, because link calls
 * the stored supplier.
 */
package com.ellelin.mobile.api.interaction;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.input.InputListener;
import com.ellelin.mobile.utils.input.MotionEventData;
import com.ellelin.mobile.utils.input.MotionEventListener;
import com.ellelin.mobile.utils.input.MotionEventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidUserInteractionApiProtocol extends ObjectMapper {

    /**
     * Read by link on every call; stays null until initialize runs.
     */
    private static Supplier implementationSupplier;
    /**
     * The index is the handle; an unlinked slot holds null and is reused by the next link.
     */
    private static List<UserInteractionApiProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    /**
     * Wraps the native pointer pair in a new listener object and registers it with the
     * implementation at that handle. The handle must come from link and not have been unlinked;
     * otherwise get throws for an out-of-range index or returns null for an emptied slot.
     */
    public static void addMotionEventListener(int handle, long pointer, long ctxPointer) {
        NativeMotionEventListener listener = new NativeMotionEventListener(pointer, ctxPointer);
        AndroidUserInteractionApiProtocol.implementations.get(handle).addMotionEventListener(listener);
    }

    public static void addTextInputListener(int handle, long pointer, long ctxPointer) {
        NativeInputListener listener = new NativeInputListener(pointer, ctxPointer);
        AndroidUserInteractionApiProtocol.implementations.get(handle).addTextInputListener(listener);
    }

    /**
     * Serializes one event into a fresh buffer through writeMotionEventData and returns its bytes.
     */
    private static byte[] convert_MotionEventData_To_ByteArray(MotionEventData eventData) {
        MemoryOutputStream memoryOutputStream = new MemoryOutputStream();
        writeMotionEventData(eventData, memoryOutputStream);
        return memoryOutputStream.getByteArray();
    }

    public static void finishTextInput(int handle) {
        AndroidUserInteractionApiProtocol.implementations.get(handle).finishTextInput();
    }

    /**
     * Unlike the forwarding methods, this checks the range first and throws RuntimeException with
     * the handle in the message; an unlinked slot within range yields null.
     */
    public static UserInteractionApiProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= AndroidUserInteractionApiProtocol.implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return AndroidUserInteractionApiProtocol.implementations.get(handle);
    }

    /**
     * Implemented in native code and called by the listener wrappers below with the pointer pair
     * they were built from.
     */
    public static native void InputListener_onFinished(long pointer, long ctxPointer, String text);

    public static native void InputListener_onTextChanged(long pointer, long ctxPointer, String text);

    public static native void MotionEventListener_onMotionEvent(long pointer, long ctxPointer, byte[] eventData);

    public static void initialize(Supplier supplier) {
        AndroidUserInteractionApiProtocol.implementationSupplier = supplier;
    }

    /**
     * Fills the first null slot if there is one, else appends. For example, with [A, null, C] it
     * stores the new implementation at 1 and returns 1; with [A, B] it appends and returns 2.
     * Being synchronized keeps two concurrent links from taking the same slot.
     */
    public static synchronized int link() {
        int handle = AndroidUserInteractionApiProtocol.implementations.indexOf(null);
        if (handle < 0) {
            handle = AndroidUserInteractionApiProtocol.implementations.size();
            AndroidUserInteractionApiProtocol.implementations.add(AndroidUserInteractionApiProtocol.implementationSupplier.get());
        } else {
            AndroidUserInteractionApiProtocol.implementations.set(handle, AndroidUserInteractionApiProtocol.implementationSupplier.get());
        }
        return handle;
    }

    /**
     * Builds a fresh wrapper from the same pointer pair; removal finds the earlier one because the
     * wrappers compare by pointer and ctxPointer rather than by identity.
     */
    public static void removeMotionEventListener(int handle, long pointer, long ctxPointer) {
        NativeMotionEventListener listener = new NativeMotionEventListener(pointer, ctxPointer);
        AndroidUserInteractionApiProtocol.implementations.get(handle).removeMotionEventListener(listener);
    }

    public static void removeTextInputListener(int handle, long pointer, long ctxPointer) {
        NativeInputListener listener = new NativeInputListener(pointer, ctxPointer);
        AndroidUserInteractionApiProtocol.implementations.get(handle).removeTextInputListener(listener);
    }

    public static void startTextInput(int handle, String text, boolean password) {
        AndroidUserInteractionApiProtocol.implementations.get(handle).startTextInput(text, password);
    }

    /**
     * Sets the slot to null rather than removing it, so every other handle keeps its index.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= AndroidUserInteractionApiProtocol.implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        AndroidUserInteractionApiProtocol.implementations.set(handle, null);
    }

    /**
     * Nullable values carry a leading boolean: true means null and nothing follows, false is
     * followed by the value. So 7 writes false then 7, and null writes only true.
     */
    private static void writeInteger(Integer value, MemoryOutputStream memoryOutputStream) {
        if (value == null) {
            memoryOutputStream.writeBoolean(true);
            return;
        }
        memoryOutputStream.writeBoolean(false);
        memoryOutputStream.writeInt(value);
    }

    /**
     * Writes the null flag, then the count, then each element with its own null flag. For [7,
     * null] that is false, 2, false, 7, true.
     */
    private static void writeListOfIntegers(List<Integer> collection, MemoryOutputStream memoryOutputStream) {
        if (collection == null) {
            memoryOutputStream.writeBoolean(true);
            return;
        }
        memoryOutputStream.writeBoolean(false);
        int n = collection.size();
        memoryOutputStream.writeInt(n);
        for (int i = 0; i < n; ++i) {
            AndroidUserInteractionApiProtocol.writeInteger(collection.get(i), memoryOutputStream);
        }
    }

    /**
     * The write order here is the byte layout handed to MotionEventListener_onMotionEvent: after
     * the leading null flag come type, x, y, coordinates, id, pointerIds, force, keyCode, keyChar
     * and wheelDelta, so changing the order changes what the receiver gets.
     */
    private static void writeMotionEventData(MotionEventData eventData, MemoryOutputStream memoryOutputStream) {
        if (eventData == null) {
            memoryOutputStream.writeBoolean(true);
            return;
        }
        memoryOutputStream.writeBoolean(false);
        MotionEventType motionEventType = eventData.getMotionEventType();
        AndroidUserInteractionApiProtocol.writeMotionEventType(motionEventType, memoryOutputStream);
        int x = eventData.getX();
        memoryOutputStream.writeInt(x);
        int y = eventData.getY();
        memoryOutputStream.writeInt(y);
        List<Integer> coordinates = eventData.getCoordinates();
        AndroidUserInteractionApiProtocol.writeListOfIntegers(coordinates, memoryOutputStream);
        int id = eventData.getId();
        memoryOutputStream.writeInt(id);
        List<Integer> pointerIds = eventData.getPointerIds();
        AndroidUserInteractionApiProtocol.writeListOfIntegers(pointerIds, memoryOutputStream);
        float force = eventData.getForce();
        memoryOutputStream.writeFloat(force);
        int keyCode = eventData.getKeyCode();
        memoryOutputStream.writeInt(keyCode);
        String keyChar = eventData.getKeyChar();
        ObjectMapper.writeString(keyChar, memoryOutputStream);
        int wheelDelta = eventData.getWheelDelta();
        memoryOutputStream.writeInt(wheelDelta);
    }

    private static void writeMotionEventType(MotionEventType motionEventType, MemoryOutputStream memoryOutputStream) {
        if (motionEventType == null) {
            memoryOutputStream.writeBoolean(true);
            return;
        }
        memoryOutputStream.writeBoolean(false);
        // Writes the enum ordinal, so reordering MotionEventType's constants changes the numbers
        // written.
        int n = motionEventType.ordinal();
        memoryOutputStream.writeInt(n);
    }

    /**
     * Forwards keyboard text events to a native listener identified by pointer and ctxPointer.
     */
    private static class NativeInputListener implements InputListener {

        private final long pointer;
        private final long ctxPointer;

        NativeInputListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Equality by pointer pair lets removeTextInputListener match a wrapper that
         * addTextInputListener built separately.
         */
        @Override
        public boolean equals(Object obj) {
            return (obj instanceof NativeInputListener)
                && (pointer == ((NativeInputListener) obj).pointer)
                && (ctxPointer == ((NativeInputListener) obj).ctxPointer);
        }

        @Override
        public int hashCode() {
            // Combines both pointers; for pointer 5 and ctxPointer 3 this gives 5 ^ 3 = 6. Equal
            // pairs give equal hashes, as equals requires.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(String text) {
            // The native call is wrapped in a Runnable and passed to a new RenderingThreadRunner
            // rather than made here.
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {

                @Override
                public void run() {
                    AndroidUserInteractionApiProtocol.InputListener_onFinished(NativeInputListener.this.pointer, NativeInputListener.this.ctxPointer, text);
                }
            });
        }

        @Override
        public void onTextChanged(String text) {
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {

                @Override
                public void run() {
                    AndroidUserInteractionApiProtocol.InputListener_onTextChanged(NativeInputListener.this.pointer, NativeInputListener.this.ctxPointer, text);
                }
            });

        }

    }

    private static class NativeMotionEventListener implements MotionEventListener {

        private final long pointer;
        private final long ctxPointer;

        NativeMotionEventListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof NativeMotionEventListener)
                && (pointer == ((NativeMotionEventListener) obj).pointer)
                && (ctxPointer == ((NativeMotionEventListener) obj).ctxPointer);
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onMotionEvent(MotionEventData eventData) {
            // Serializes before the hand-off, so the Runnable carries only the byte array, not the
            // event object.
            byte[] ext = AndroidUserInteractionApiProtocol.convert_MotionEventData_To_ByteArray(eventData);
            RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
            renderingThreadRunner.run(new Runnable() {

                @Override
                public void run() {
                    AndroidUserInteractionApiProtocol.MotionEventListener_onMotionEvent(NativeMotionEventListener.this.pointer, NativeMotionEventListener.this.ctxPointer, ext);
                }
            });

        }

    }

    /**
     * Supplies what link stores; with AndroidUserInteractionApi's supplier, every handle gets the
     * shared instance current at link time.
     */
    public static interface Supplier {

        UserInteractionApiProtocol get();

    }

}
