/*
 * Base for in-memory digests: the public update overloads check bounds and hand bytes to append,
 * while the digest overloads check room, let the subclass write getDigestLength bytes, then call
 * reset so the object is ready for new input. hexDigest hex-encodes a fresh digest(), which also
 * resets state.
 */
package com.ellelin.mobile.digest;

/**
 * Base class for digests computed over data appended in memory.
 */
public abstract class Digest {

    public byte[] digest() {
        int length = getDigestLength();
        byte[] digest = new byte[length];
        digest(digest, 0, length);
        return digest;
    }

    public String hexDigest() {
        return DigestUtils.encodeHex(digest());
    }

    public void update(byte input[]) {
        if (input == null) {
            throw new IllegalArgumentException();
        }
        update(input, 0, input.length);
    }

    /**
     * The check needs length to be at least the digest size and offset + length to fit within
     * result, written as a subtraction to avoid int overflow; for example, a 20-byte array with a
     * 16-byte digest and length 16 allows offsets 0 to 4.
     */
    public int digest(final byte[] result, int offset, final int length) {
        int digestLength = getDigestLength();
        if (result == null
                || offset < 0 || length < digestLength
                || offset > result.length - length) {
            throw new IllegalArgumentException();
        }
        digest(result, offset);
        reset();
        return digestLength;
    }

    public void update(byte input[], int inputLen) {
        update(input, 0, inputLen);
    }

    public void update(final byte[] input, int offset, int inputLen) {
        if (input == null || offset < 0 || inputLen < 0
                || offset > input.length - inputLen) {
            throw new IllegalArgumentException();
        }
        append(input, offset, inputLen);
    }

    public abstract int getDigestLength();

    public abstract void reset();

    /**
     * Calculates digest and store to specific array.
     * Implementation should assume that result for calculation fits in array.
     */
    protected abstract void digest(byte[] result, int offset);

    protected abstract void append(byte input[], int offset, int inputLen);

}
