/*
 * Converts an Android MotionEvent into a plain value holding an integer type code, the acting
 * pointer's position and index, a millisecond timestamp and a snapshot of every active pointer.
 * create(MotionEvent) maps the masked action through convertType and copies each pointer, while
 * create(int) builds a synthetic event such as BUTTON_BACK with zero coordinates and no pointers.
 */
package com.ellelin.mobile.android;

import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import java.util.ArrayList;
import java.util.List;

public class AndroidMotionEvent {

    /**
     * Codes stored in typeId; convertType yields 0 to 5, and BUTTON_BACK is never produced by it,
     * only passed in through create(int) or the constructor.
     */
    public static final int POINTER_DOWN = 0;
    public static final int NEXT_POINTER_DOWN = 1;
    public static final int POINTER_MOVE = 2;
    public static final int NEXT_POINTER_UP = 3;
    public static final int CANCEL = 4;
    public static final int POINTER_UP = 5;
    public static final int BUTTON_BACK = 6;

    private static final long NANOS_IN_MILLI = 1000000L;

    public final long time;
    public final int id;
    public final int typeId;
    public final int x;
    public final int y;
    public final List<Pointer> pointers = new ArrayList<Pointer>();

    public AndroidMotionEvent(int type, int x, int y, int id) {
        this.typeId = type;
        this.x = x;
        this.y = y;
        this.id = id;
        // Monotonic nanoTime converted to milliseconds, e.g. 5,000,000,000 ns becomes 5000; it is
        // comparable only with other nanoTime-based values, not wall-clock time.
        this.time = System.nanoTime() / NANOS_IN_MILLI;
    }

    private static int convertType(MotionEvent e) {
        int action = MotionEventCompat.getActionMasked(e);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            return POINTER_DOWN;
        case MotionEvent.ACTION_POINTER_DOWN:
            return NEXT_POINTER_DOWN;
        case MotionEvent.ACTION_POINTER_UP:
            return NEXT_POINTER_UP;
        case MotionEvent.ACTION_UP:
            return POINTER_UP;
        case MotionEvent.ACTION_MOVE:
            return POINTER_MOVE;
        default:
            // Every other masked action, including ACTION_CANCEL, ACTION_OUTSIDE and hover
            // actions, is reported as CANCEL.
            return CANCEL;
        }
    }

    public static AndroidMotionEvent create(int type) {
        return new AndroidMotionEvent(type, 0, 0, 0);
    }

    public static AndroidMotionEvent create(MotionEvent e) {
        // The action index names the pointer that went down or up for pointer actions and is 0
        // otherwise; this index, not a pointer ID, is what gets stored in id.
        final int pointerIndex = MotionEventCompat.getActionIndex(e);
        // The int cast truncates toward zero, e.g. 12.9 becomes 12.
        final int x = (int)MotionEventCompat.getX(e, pointerIndex);
        final int y = (int)MotionEventCompat.getY(e, pointerIndex);

        final AndroidMotionEvent result = new AndroidMotionEvent(convertType(e), x, y, pointerIndex);

        int size = e.getPointerCount();
        // Pointers keep the event's index order and carry stable pointer IDs, unlike the top-level
        // id.
        for (int i = 0; i < size; i++) {
            result.addPointer((int)e.getX(i), (int)e.getY(i), e.getPointerId(i));
        }

        return result;
    }

    public void addPointer(int x, int y, int id) {
        pointers.add(new Pointer(x, y, id));
    }

    public static class Pointer {

        public final int x, y, id;

        public Pointer(int x, int y, int id) {
            this.x = x;
            this.y = y;
            this.id = id;
        }
    }
}
