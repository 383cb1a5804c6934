/*
 * Checks that an input map sent by the engine as bytes reaches the Play Games input-mapping
 * overlay. The tests write a map in the protocol's layout. Before each nullable value there is a
 * boolean that is false when the value is present and true when it is null, and each list gives
 * its count first. The tests send the bytes through the protocol's setInputMap and then read back
 * the map that the installed InputMappingClient provider gives. The provider is static, so every
 * test clears it afterwards.
 */
package com.ellelin.mobile.api.inputmapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.libraries.play.games.inputmapping.InputMappingClient;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.welvarel.meq.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InputMappingJobsTest {
    @After
    public void reset() {
        // Leaves no provider behind, so a later test only sees a provider that its own send
        // installed.
        InputMappingClient.provider = null;
    }

    /**
     * Writes a string as the protocol's readers expect: a false null flag, then the char count,
     * then each char as two bytes by DataOutputStream.writeChars. "Move" is therefore 1 + 4 + 8 =
     * 13 bytes.
     */
    private static void string(DataOutputStream out, String value) throws IOException {
        out.writeBoolean(false);
        out.writeInt(value.length());
        out.writeChars(value);
    }

    /** The map the overlay gets after the engine sends bytes. */
    private static InputMap send(byte[] bytes) {
        // Starts the host before linking, so that link has a running host to return a handle from.
        Host.start();
        AndroidInputMappingProtocolApi.setInputMap(AndroidInputMappingProtocolApi.link(), bytes);
        // Runs the main-looper work that setInputMap posted; without it the provider may not be
        // installed yet when read.
        shadowOf(Looper.getMainLooper()).idle();
        return InputMappingClient.provider.onProvideInputMap();
    }

    @Test
    public void theEnginesInputMapReachesTheOverlay() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Null flags for the map and for its group list, then one group. The group holds one
        // action, "Jump" with id 7, whose controls list keycodes 62 and 19 and mouse action 1. The
        // mouse settings come last as allow = true, invert = false.
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(1);
        out.writeBoolean(false);
        string(out, "Move");
        out.writeBoolean(false);
        out.writeInt(1);
        out.writeBoolean(false);
        string(out, "Jump");
        out.writeInt(7);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(2);
        out.writeBoolean(false);
        out.writeInt(62);
        out.writeBoolean(false);
        out.writeInt(19);
        out.writeBoolean(false);
        out.writeInt(1);
        out.writeBoolean(false);
        out.writeInt(1);
        out.writeBoolean(false);
        out.writeBoolean(true);
        out.writeBoolean(false);

        InputMap map = send(bytes.toByteArray());
        InputGroup group = map.inputGroups().get(0);
        assertEquals("Move", group.groupLabel());
        InputAction action = group.inputActions().get(0);
        assertEquals("Jump", action.actionLabel());
        assertEquals(7, action.uniqueId());
        assertEquals(Arrays.asList(62, 19), action.inputControls().keycodes());
        assertEquals(Collections.singletonList(1), action.inputControls().mouseActions());
        assertTrue(map.mouseSettings().allowMouseSensitivityAdjustment());
        assertFalse(map.mouseSettings().invertMouseMovement());
    }

    @Test
    public void nullEntriesFromTheEngineAreLeftOut() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Same layout with null entries mixed in. There are two groups, the first null. Its action
        // list has a null action before "Back". Its keycodes are a null entry and then 111. The
        // mouse-action list is present but empty, and invert is true. The asserts expect each null
        // entry to be dropped, not sent as null.
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(2);
        out.writeBoolean(true);
        out.writeBoolean(false);
        string(out, "Menu");
        out.writeBoolean(false);
        out.writeInt(2);
        out.writeBoolean(true);
        out.writeBoolean(false);
        string(out, "Back");
        out.writeInt(8);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(2);
        out.writeBoolean(true);
        out.writeBoolean(false);
        out.writeInt(111);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(true);

        InputMap map = send(bytes.toByteArray());
        assertEquals(1, map.inputGroups().size());
        InputGroup group = map.inputGroups().get(0);
        assertEquals("Menu", group.groupLabel());
        assertEquals(1, group.inputActions().size());
        assertEquals(Collections.singletonList(111), group.inputActions().get(0).inputControls().keycodes());
        assertTrue(map.mouseSettings().invertMouseMovement());
    }
}
