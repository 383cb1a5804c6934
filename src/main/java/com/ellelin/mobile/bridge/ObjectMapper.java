/*
 * Converts string maps, string arrays, Booleans and int arrays to bytes and back using one layout:
 * a boolean null flag first, then for collections an int count, then the elements, with strings
 * written as their UTF-16 chars. Each convert_ method pairs a write into a MemoryOutputStream with
 * a read from a DataInputStream over the bytes, and each reader consumes fields in exactly the
 * order its writer emits them. Readers decode booleans as one byte, ints as four big-endian bytes
 * and chars as two, so MemoryOutputStream must write that same encoding.
 */
package com.ellelin.mobile.bridge;

import com.ellelin.mobile.utils.MemoryOutputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** This is base class for object serializers
 */
abstract public class ObjectMapper
{
    /**
     * Entries are written in the map's own iteration order; reading rebuilds a HashMap, so that
     * order does not survive the round trip.
     */
    static protected byte[] convert_StringToStringMap_To_ByteArray(Map<String, String> value)
    {
        MemoryOutputStream stream = new MemoryOutputStream();
        ObjectMapper.writeStringToStringMap(value, stream);
        return stream.getByteArray();
    }

    static protected Map<String, String> convert_ByteArray_To_StringToStringMap(byte[] value)
    {
        // Short or truncated input makes DataInputStream throw EOFException, which surfaces here
        // as an unchecked RuntimeException rather than a null result.
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(value))) {
            return ObjectMapper.readStringToStringMap(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static protected byte[] convert_StringArray_To_ByteArray(String[] value)
    {
        MemoryOutputStream stream = new MemoryOutputStream();
        ObjectMapper.writeStringArray(value, stream);
        return stream.getByteArray();
    }

    static protected String[] convert_ByteArray_To_StringArray(byte[] value)
    {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(value))) {
            return ObjectMapper.readStringArray(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null Boolean takes one byte and a non-null one two; for example, TRUE gives the null flag
     * false followed by true.
     */
    static protected byte[] convert_Boolean_To_ByteArray(Boolean value)
    {
        MemoryOutputStream stream = new MemoryOutputStream();
        ObjectMapper.writeBoolean(value, stream);
        return stream.getByteArray();
    }

    static protected Boolean convert_ByteArray_To_Boolean(byte[] value)
    {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(value))) {
            return ObjectMapper.readBoolean(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static protected byte[] convert_IntArray_To_ByteArray(int[] value)
    {
        MemoryOutputStream stream = new MemoryOutputStream();
        ObjectMapper.writeIntArray(value, stream);
        return stream.getByteArray();
    }

    static protected int[] convert_ByteArray_To_IntArray(byte[] value)
    {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(value))) {
            return ObjectMapper.readIntArray(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keys and values go through writeString, so null keys or values are encoded with their own
     * flags and come back as null.
     */
    static protected void writeStringToStringMap(Map<String, String> value, MemoryOutputStream stream)
    {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.size());
            for (Map.Entry<String, String> pair: value.entrySet()) {
                ObjectMapper.writeString(pair.getKey(), stream);
                ObjectMapper.writeString(pair.getValue(), stream);
            }
        }
    }

    static protected Map<String, String> readStringToStringMap(DataInputStream stream) throws IOException
    {
        final boolean isNull = stream.readBoolean();
        if (isNull) {
            return null;
        } else {
            // A negative count skips the loop and yields an empty map; duplicate keys in the
            // stream keep the last value because put overwrites.
            int length = stream.readInt();
            Map<String, String> result = new HashMap<>();
            for (int i = 0; i < length; ++i) {
                String keyStr = ObjectMapper.readString(stream);
                String valueStr = ObjectMapper.readString(stream);
                result.put(keyStr, valueStr);
            }
            return result;
        }
    }

    /**
     * Example: "ab" is read as a false flag, the int 2 and two chars, nine bytes in all; a
     * negative length throws NegativeArraySizeException.
     */
    static protected String readString(DataInputStream stream) throws IOException
    {
        final boolean isNull = stream.readBoolean();
        if (isNull) {
            return null;
        } else {
            int length = stream.readInt();
            char[] value = new char[length];
            for (int i = 0; i < length; ++i) {
                final char charCode = stream.readChar();
                value[i] = charCode;
            }
            return new String(value);
        }
    }

    static protected void writeString(String value, MemoryOutputStream stream)
    {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            // The count is in chars, not bytes, so a character outside the Basic Multilingual
            // Plane counts as two.
            stream.writeInt(value.length());
            stream.writeChars(value);
        }
    }

    static protected String[] readStringArray(DataInputStream stream) throws IOException
    {
        final boolean isNull = stream.readBoolean();
        if (isNull) {
            return null;
        } else {
            // Each element carries its own null flag, so null entries inside a non-null array
            // round-trip as null.
            int length = stream.readInt();
            String[] result = new String[length];
            for (int i = 0; i < length; ++i) {
                String strValue = ObjectMapper.readString(stream);
                result[i] = strValue;
            }
            return result;
        }
    }

    static protected void writeStringArray(String[] value, MemoryOutputStream stream)
    {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.length);
            for (int i = 0; i < value.length; ++i) {
                ObjectMapper.writeString(value[i], stream);
            }
        }
    }

    static protected Boolean readBoolean(DataInputStream stream) throws IOException
    {
        final boolean isNull = stream.readBoolean();
        if (isNull) {
            return null;
        } else {
            return stream.readBoolean();
        }
    }

    static protected void writeBoolean(Boolean value, MemoryOutputStream stream)
    {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeBoolean(value);
        }
    }

    static protected Integer readInteger(DataInputStream stream) throws IOException
    {
        final boolean isNull = stream.readBoolean();
        if (isNull) {
            return null;
        } else {
            // The layout is the null flag followed by a four-byte int, so a present value takes
            // five bytes.
            return Integer.valueOf(stream.readInt());
        }
    }

    static protected int[] readIntArray(DataInputStream stream) throws IOException
    {
        final boolean isNull = stream.readBoolean();
        if (isNull) {
            return null;
        } else {
            // Example: {1, 2} reads as a false flag, the count 2 and two ints, thirteen bytes; a
            // negative count throws NegativeArraySizeException.
            int length = stream.readInt();
            int[] result = new int[length];
            for (int i = 0; i < length; ++i) {
                result[i] = stream.readInt();
            }
            return result;
        }
    }

    static protected void writeIntArray(int[] value, MemoryOutputStream stream)
    {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            // Ints are written raw with no per-element flag, unlike string array elements, since
            // int elements cannot be null.
            stream.writeInt(value.length);
            for (int i = 0; i < value.length; ++i) {
                stream.writeInt(value[i]);
            }
        }
    }
}
