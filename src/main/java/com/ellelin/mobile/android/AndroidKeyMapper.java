/*
 * Translates Android key codes into the engine's virtual key codes through one table that the
 * static initializer fills once and that is only read afterwards; a key with no entry gives -1.
 */
package com.ellelin.mobile.android;

import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * Maps Android key codes to the engine's virtual key codes (the Windows VK_ values): letters,
 * digits, F1-F12, arrows, editing and modifier keys. Any other key is -1 and left to Android.
 */
public final class AndroidKeyMapper {
    private static final SparseIntArray KEYS = new SparseIntArray();

    static {
        // Android's letter, digit and F-key codes each run in one unbroken sequence, and so do the
        // target codes, so one offset maps each range: KEYCODE_A + 2, the C key, becomes 0x41 + 2
        // = 0x43.
        for (int i = 0; i < 26; i++) {
            KEYS.put(KeyEvent.KEYCODE_A + i, 0x41 + i);
        }
        for (int i = 0; i < 10; i++) {
            KEYS.put(KeyEvent.KEYCODE_0 + i, 0x30 + i);
        }
        for (int i = 0; i < 12; i++) {
            KEYS.put(KeyEvent.KEYCODE_F1 + i, 0x70 + i);
        }
        KEYS.put(KeyEvent.KEYCODE_DEL, 0x08);
        KEYS.put(KeyEvent.KEYCODE_TAB, 0x09);
        KEYS.put(KeyEvent.KEYCODE_ENTER, 0x0D);
        // Left and right modifiers share one virtual code, so the engine cannot tell the two sides
        // apart.
        KEYS.put(KeyEvent.KEYCODE_SHIFT_LEFT, 0x10);
        KEYS.put(KeyEvent.KEYCODE_SHIFT_RIGHT, 0x10);
        KEYS.put(KeyEvent.KEYCODE_CTRL_LEFT, 0x11);
        KEYS.put(KeyEvent.KEYCODE_CTRL_RIGHT, 0x11);
        KEYS.put(KeyEvent.KEYCODE_ALT_LEFT, 0x12);
        KEYS.put(KeyEvent.KEYCODE_ALT_RIGHT, 0x12);
        KEYS.put(KeyEvent.KEYCODE_ESCAPE, 0x1B);
        KEYS.put(KeyEvent.KEYCODE_SPACE, 0x20);
        KEYS.put(KeyEvent.KEYCODE_PAGE_UP, 0x21);
        KEYS.put(KeyEvent.KEYCODE_PAGE_DOWN, 0x22);
        KEYS.put(KeyEvent.KEYCODE_MOVE_END, 0x23);
        KEYS.put(KeyEvent.KEYCODE_MOVE_HOME, 0x24);
        KEYS.put(KeyEvent.KEYCODE_DPAD_LEFT, 0x25);
        KEYS.put(KeyEvent.KEYCODE_DPAD_UP, 0x26);
        KEYS.put(KeyEvent.KEYCODE_DPAD_RIGHT, 0x27);
        KEYS.put(KeyEvent.KEYCODE_DPAD_DOWN, 0x28);
        KEYS.put(KeyEvent.KEYCODE_INSERT, 0x2D);
        KEYS.put(KeyEvent.KEYCODE_FORWARD_DEL, 0x2E);
    }

    private AndroidKeyMapper() {
    }

    public static int getVirtualKeyCode(int androidKeyCode) {
        // A code that is not in the table gives -1, and so does a key the game never handles.
        return KEYS.get(androidKeyCode, -1);
    }
}
