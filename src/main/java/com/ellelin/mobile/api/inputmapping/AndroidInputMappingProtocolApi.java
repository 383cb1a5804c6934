/*
 * Bridge entry point for input mapping: keeps a static table of InputMappingProtocolApi
 * implementations addressed by integer handles and decodes input maps that arrive as byte arrays.
 * initialize must run before link, which asks the stored Supplier for a new implementation.
 * setInputMap decodes the bytes into a PlayInputMap tree and hands it to the implementation at the
 * handle, and unlink frees the slot for reuse. Decoding is depth first: each object or list starts
 * with a boolean that is true for null, and lists then carry an int count.
 */
package com.ellelin.mobile.api.inputmapping;

import com.ellelin.mobile.bridge.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidInputMappingProtocolApi extends ObjectMapper {
    /**
     * The slot index is the handle; unlinked slots hold null so other handles keep their
     * positions.
     */
    private static List<InputMappingProtocolApi> implementations = Collections.synchronizedList(new ArrayList<InputMappingProtocolApi>());
    private static Supplier implementationSupplier;

    /**
     * An IOException, such as an EOFException when the array ends before all fields are read, is
     * rethrown as an unchecked RuntimeException.
     */
    private static PlayInputMap convert_ByteArray_To_PlayInputMap(byte[] value) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(value))) {
            return readPlayInputMap(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Rejects out-of-range handles but returns null for a handle that has been unlinked.
     */
    public static InputMappingProtocolApi getImplementation(int implementationIndex) {
        if (implementationIndex < 0 || implementationIndex >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + implementationIndex);
        }
        return implementations.get(implementationIndex);
    }

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    /**
     * Creates an implementation and returns its handle, reusing a freed slot if there is one.
     */
    public static int link() {
        int index;
        // Locking the list makes the search for a free slot and the insert one step, so two
        // concurrent calls cannot claim the same index; the synchronized wrapper alone guards only
        // single calls.
        synchronized (implementations) {
            // Example: with handles 0, 1 and 2 and handle 1 unlinked, indexOf returns 1 and the
            // new implementation takes slot 1; with no null slot it is appended at index 3.
            index = implementations.indexOf(null);
            if (index < 0) {
                index = implementations.size();
                implementations.add(implementationSupplier.get());
            } else {
                implementations.set(index, implementationSupplier.get());
            }
        }

        return index;
    }

    private static List<Integer> readListOfIntegers(DataInputStream stream) throws IOException {
        // A leading true means null and nothing more is read; otherwise an int count precedes that
        // many elements, so a count of 0 gives an empty list.
        if (stream.readBoolean()) {
            return null;
        } else {
            int size = stream.readInt();
            List<Integer> value = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                final Integer inner = ObjectMapper.readInteger(stream);
                value.add(inner);
            }
            return value;
        }
    }

    private static List<PlayInputAction> readListOfPlayInputActions(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        } else {
            int size = stream.readInt();
            List<PlayInputAction> value = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                final PlayInputAction inner = readPlayInputAction(stream);
                value.add(inner);
            }
            return value;
        }
    }

    private static List<PlayInputGroup> readListOfPlayInputGroups(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        } else {
            int size = stream.readInt();
            List<PlayInputGroup> value = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                final PlayInputGroup inner = readPlayInputGroup(stream);
                value.add(inner);
            }
            return value;
        }
    }

    /**
     * Fields are read as label, id, then controls; the stream has no field tags, so the bytes must
     * follow exactly this order.
     */
    private static PlayInputAction readPlayInputAction(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        }

        PlayInputAction obj = new PlayInputAction();
        obj.setActionLabel(ObjectMapper.readString(stream));
        obj.setUniqueId(stream.readInt());

        obj.setInputControls(readPlayInputControls(stream));

        return obj;
    }

    private static PlayInputControls readPlayInputControls(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        }

        PlayInputControls obj = new PlayInputControls();

        // Keycodes come before mouse actions, each as a flagged, counted list of integers.
        obj.setKeycodes(readListOfIntegers(stream));

        obj.setMouseActions(readListOfIntegers(stream));

        return obj;
    }

    private static PlayInputGroup readPlayInputGroup(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        }

        PlayInputGroup obj = new PlayInputGroup();
        obj.setGroupLabel(ObjectMapper.readString(stream));

        obj.setInputActions(readListOfPlayInputActions(stream));

        return obj;
    }

    private static PlayInputMap readPlayInputMap(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        }

        PlayInputMap obj = new PlayInputMap();

        obj.setInputGroups(readListOfPlayInputGroups(stream));

        obj.setMouseSettings(readPlayMouseSettings(stream));

        return obj;
    }

    private static PlayMouseSettings readPlayMouseSettings(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        }

        PlayMouseSettings obj = new PlayMouseSettings();
        // After the null flag come two plain booleans: sensitivity adjustment first, then inverted
        // movement.
        obj.setAllowMouseSensitivityAdjustment(stream.readBoolean());
        obj.setInvertMouseMovement(stream.readBoolean());

        return obj;
    }

    /**
     * Decodes first, so malformed bytes throw before any implementation is called.
     */
    public static void setInputMap(int implementationIndex, byte[] inputMap) {
        PlayInputMap temp = convert_ByteArray_To_PlayInputMap(inputMap);

        InputMappingProtocolApi impl = implementations.get(implementationIndex);
        impl.setInputMap(temp);
    }

    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        // Sets the slot to null instead of removing it, so later handles stay valid and link can
        // reuse this index.
        implementations.set(handle, null);
    }

    public interface Supplier {
        InputMappingProtocolApi get();
    }
}
