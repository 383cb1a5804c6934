/*
 * Runs the platform AES cipher in ECB mode without padding, one 16-byte block per call. init must
 * come first, and it fixes the direction and the key for every later block.
 */
package com.ellelin.mobile.security;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES on single 16-byte blocks (ECB, no padding).
 */
public class AESLightEngine {
    private static final int BLOCK_SIZE = 16;

    private Cipher cipher;

    public void init(boolean forEncryption, byte[] key) {
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // The cipher rejects a key that is not 16, 24 or 32 bytes long, and that error is
            // rethrown as IllegalStateException.
            cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Input and output may be the same array. Returns the block size.
     */
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        try {
            byte[] block = cipher.doFinal(in, inOff, BLOCK_SIZE);
            // The result is copied out of a separate array, which is what lets in and out overlap.
            System.arraycopy(block, 0, out, outOff, BLOCK_SIZE);
            return BLOCK_SIZE;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
