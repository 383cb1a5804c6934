/*
 * Reports the byte size of Java types and values using fixed per-type constants. It also gives the
 * largest unsigned 8-, 16- and 32-bit values.
 */
package com.ellelin.mobile.sucre;

import java.util.Map;

public class PrimitiveSize {

    public static final int bitsInByte = 8;
    public static final int sizeOfByte = 1;
    public static final int sizeOfInt  = 4;
    /**
     * This size is counted for any non-primitive class, including wrapper classes such as Integer.
     */
    public static final int sizeOfObject  = 4;
    public static final int sizeOfShort = 2;
    public static final int sizeOfDouble = 8;
    public static final int sizeOfLong = 8;
    public static final int sizeOfFloat = 4;

    public static final int MAX_UNSIGNED_CHAR  = (1 <<  8) - 1;
    public static final int MAX_UNSIGNED_SHORT = (1 << 16) - 1;
    /**
     * As an int, -1 has all 32 bits set, which is the bit pattern of the largest unsigned 32-bit
     * value.
     */
    public static final int MAX_UNSIGNED_INT   = -1;

    private static Map<Class<? extends Number>, Integer> primitiveSizeTable;

    /**
     * These overloads ignore the value and choose the result by static type. A char argument
     * widens to int and reports 4, while sizeOf(char.class) reports 2.
     */
    public static int sizeOf(byte i) {
        return sizeOfByte;
    }

    public static int sizeOf(int i) {
        return sizeOfInt;
    }

    public static int sizeOf(short i) {
        return sizeOfShort;
    }

    public static int sizeOf(double i) {
        return sizeOfDouble;
    }

    public static int sizeOf(long i) {
        return sizeOfLong;
    }

    public static int sizeOf(float i) {
        return sizeOfFloat;
    }

    /**
     * Example: sizeOf(Integer.class) returns 4 through the non-primitive branch,
     * sizeOf(boolean.class) returns 1 and sizeOf(void.class) returns 0.
     */
    public static int sizeOf(Class<?> clazz) {
        if ( !clazz.isPrimitive() ) {
            return sizeOfObject;
        }

        // Class objects are not constants, so each primitive class is checked individually
        if (clazz == byte.class) return sizeOfByte;
        if (clazz == boolean.class) return 1;
        if (clazz == short.class) return sizeOfShort;
        if (clazz == int.class) return sizeOfInt;
        if (clazz == char.class) return sizeOfShort;
        if (clazz == long.class) return sizeOfLong;
        if (clazz == float.class) return sizeOfFloat;
        if (clazz == double.class) return sizeOfDouble;
        if (clazz == void.class) return 0;

        throw new RuntimeException("Unknown primitive class: " + clazz.getSimpleName());
    }

}
