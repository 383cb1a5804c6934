/*
 * Drives touch, key, back and mouse wheel input into the main activity and reads back, from the
 * host's recorded engine calls, the bytes each motion event was sent with. startListening must run
 * first: it starts the host, links the interaction protocol and adds the listener with ids 11 and
 * 12, which is why every awaited line begins with EVENT. ints and events parse those bytes in the
 * order the first test pins down field by field, and events waits for a given number of lines
 * before decoding them all.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ellelin.mobile.api.interaction.AndroidUserInteractionApiProtocol;
import com.ellelin.mobile.utils.input.MotionEventType;
import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputJobsTest {
    private static final String EVENT = "AndroidUserInteractionApiProtocol.MotionEventListener_onMotionEvent(11, 12, ";

    private int handle;

    private MainActivity startListening() {
        MainActivity activity = Host.start();
        handle = AndroidUserInteractionApiProtocol.link();
        AndroidUserInteractionApiProtocol.addMotionEventListener(handle, 11, 12);
        return activity;
    }

    /**
     * Reads a list of nullable integers as the protocol writes it.
     */
    private static String ints(DataInputStream in) throws IOException {
        // A true flag means a null list, so the text becomes "null" and the count is never read.
        // For a non-null list the count follows, then each element with its own null flag, joined
        // by commas. So false, 2, (false, 10), (false, 20) gives "10,20", and an empty list gives
        // an empty string.
        StringBuilder text = new StringBuilder(in.readBoolean() ? "null" : "");
        for (int n = text.length() > 0 ? 0 : in.readInt(); n > 0; n--) {
            text.append(in.readBoolean() ? "null" : in.readInt()).append(n > 1 ? "," : "");
        }
        return text.toString();
    }

    /**
     * The type, key code and wheel delta of each event the engine got, once it got count of them.
     */
    private static List<String> events(int count) throws Exception {
        // Polls every 10 ms for up to 10 seconds; the assertion fails once the deadline passes
        // with fewer than count lines, and any lines beyond count are decoded too.
        for (long end = System.currentTimeMillis() + 10000; Host.lines(EVENT).size() < count; Thread.sleep(10)) {
            assertTrue("fewer than " + count + " events", System.currentTimeMillis() < end);
        }
        List<String> events = new ArrayList<>();
        for (String line : Host.lines(EVENT)) {
            DataInputStream in = Host.bytes(line);
            in.readBoolean();
            in.readBoolean();
            String type = MotionEventType.values()[in.readInt()].name();
            // The eight bytes are the two int coordinates, which the touch test reads one by one.
            in.skipBytes(8);
            ints(in);
            in.readInt();
            ints(in);
            in.readFloat();
            int keyCode = in.readInt();
            Host.string(in);
            events.add(type + " " + keyCode + " " + in.readInt());
        }
        return events;
    }

    @Test
    public void aTouchReachesTheEngineWithItsBytesPastTheRemovalOfAnotherListener() throws IOException {
        MainActivity activity = startListening();
        // Removing a listener that is not the current one leaves the current one in place.
        AndroidUserInteractionApiProtocol.removeMotionEventListener(handle, 21, 22);

        // A down at (10, 20) is expected as POINTER_DOWN with those coordinates, both as two ints
        // and in the list.
        activity.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));

        DataInputStream in = Host.bytes(Host.await(EVENT));
        assertFalse(in.readBoolean());
        assertFalse(in.readBoolean());
        assertEquals(MotionEventType.POINTER_DOWN.ordinal(), in.readInt());
        assertEquals(10, in.readInt());
        assertEquals(20, in.readInt());
        assertEquals("10,20", ints(in));
        assertEquals(0, in.readInt());
        assertEquals("0", ints(in));
        assertEquals(0f, in.readFloat(), 0f);
        assertEquals(0, in.readInt());
        assertEquals(null, Host.string(in));
        assertEquals(0, in.readInt());
    }

    @Test
    public void keysBackAndTheMouseWheelReachTheEngineAndUnmappedKeysDoNot() throws Exception {
        MainActivity activity = startListening();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onBackPressed();
        // The expected SCROLL 0 -1 from a vertical scroll of -1.7 shows that the wheel delta drops
        // the fraction.
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -1.7f);
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));

        // Volume up has no engine key code and stays with Android.
        assertEquals(Arrays.asList("PRESSED_KEY 65 0", "RELEASED_KEY 65 0", "BUTTON_BACK 0 0", "SCROLL 0 -1"), events(4));
    }
}
