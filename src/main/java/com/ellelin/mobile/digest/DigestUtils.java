/*
 * Encodes bytes as lowercase hex, high nibble first, so {0x0F, 0xA5} gives "0fa5".
 */
package com.ellelin.mobile.digest;

public final class DigestUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private DigestUtils() {
    }

    public static String encodeHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign-extended bits, so negative bytes still index 0 to 15.
            chars[2 * i] = HEX[(bytes[i] >> 4) & 15];
            chars[2 * i + 1] = HEX[bytes[i] & 15];
        }
        return new String(chars);
    }
}
