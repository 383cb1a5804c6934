/*
 * Computes an MD5 digest incrementally over byte input. append fills a 64-byte buffer, calls
 * transform for each complete block, and hashes full blocks taken straight from the input without
 * copying them. digest pads the message, appends the bit length and writes the four state words as
 * 16 output bytes. The state words, buffer and byte count are shared by all methods, and the
 * constructor calls reset before any input arrives. Nothing here resets after digest, so reset
 * must be called before the instance is reused.
 */
package com.ellelin.mobile.digest;

public class MD5 extends Digest {

	/**
	 * Padding source: one 0x80 byte followed by zeros. digest takes between 1 and 64 bytes of it,
	 * so 64 entries always suffice.
	 */
	private static final byte[] PADDING = {
			(byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * These four chaining words carry the running hash between blocks, and digest emits them as
	 * the result.
	 */
	private int stateA;

	private int stateB;

	private int stateC;

	private int stateD;

	/**
	 * Holds the bytes of an incomplete block. Only the first (length mod 64) bytes are meaningful,
	 * and later appends overwrite any bytes left over from earlier blocks.
	 */
	private final byte[] buffer;

	/**
	 * Total bytes appended so far. Its low six bits give the fill level of the buffer, and during
	 * digest it also counts the padding and length bytes.
	 */
	private long length;

	public MD5() {
		super();
		this.buffer = new byte[64];
		reset();
	}

	/**
	 * Hashes one 64-byte block starting at offset into the state words. It is called with either
	 * the internal buffer or the caller's input, which is why it takes the array as a parameter.
	 */
	private void transform(final byte[] buffer, final int offset) {
		int a = this.stateA;
		int b = this.stateB;
		int c = this.stateC;
		int d = this.stateD;
		// Each word is read little-endian. The top byte needs no 0xff mask because shifting left
		// by 24 pushes its sign-extension bits out of the int.
		int x0 = (buffer[offset + 0] & 0xff) | ((buffer[offset + 1] & 0xff) << 8) | ((buffer[offset + 2] & 0xff) << 16) | (buffer[offset + 3] << 24);
		int x1 = (buffer[offset + 4] & 0xff) | ((buffer[offset + 5] & 0xff) << 8) | ((buffer[offset + 6] & 0xff) << 16) | (buffer[offset + 7] << 24);
		int x2 = (buffer[offset + 8] & 0xff) | ((buffer[offset + 9] & 0xff) << 8) | ((buffer[offset + 10] & 0xff) << 16) | (buffer[offset + 11] << 24);
		int x3 = (buffer[offset + 12] & 0xff) | ((buffer[offset + 13] & 0xff) << 8) | ((buffer[offset + 14] & 0xff) << 16) | (buffer[offset + 15] << 24);
		int x4 = (buffer[offset + 16] & 0xff) | ((buffer[offset + 17] & 0xff) << 8) | ((buffer[offset + 18] & 0xff) << 16) | (buffer[offset + 19] << 24);
		int x5 = (buffer[offset + 20] & 0xff) | ((buffer[offset + 21] & 0xff) << 8) | ((buffer[offset + 22] & 0xff) << 16) | (buffer[offset + 23] << 24);
		int x6 = (buffer[offset + 24] & 0xff) | ((buffer[offset + 25] & 0xff) << 8) | ((buffer[offset + 26] & 0xff) << 16) | (buffer[offset + 27] << 24);
		int x7 = (buffer[offset + 28] & 0xff) | ((buffer[offset + 29] & 0xff) << 8) | ((buffer[offset + 30] & 0xff) << 16) | (buffer[offset + 31] << 24);
		int x8 = (buffer[offset + 32] & 0xff) | ((buffer[offset + 33] & 0xff) << 8) | ((buffer[offset + 34] & 0xff) << 16) | (buffer[offset + 35] << 24);
		int x9 = (buffer[offset + 36] & 0xff) | ((buffer[offset + 37] & 0xff) << 8) | ((buffer[offset + 38] & 0xff) << 16) | (buffer[offset + 39] << 24);
		int x10 = (buffer[offset + 40] & 0xff) | ((buffer[offset + 41] & 0xff) << 8) | ((buffer[offset + 42] & 0xff) << 16) | (buffer[offset + 43] << 24);
		int x11 = (buffer[offset + 44] & 0xff) | ((buffer[offset + 45] & 0xff) << 8) | ((buffer[offset + 46] & 0xff) << 16) | (buffer[offset + 47] << 24);
		int x12 = (buffer[offset + 48] & 0xff) | ((buffer[offset + 49] & 0xff) << 8) | ((buffer[offset + 50] & 0xff) << 16) | (buffer[offset + 51] << 24);
		int x13 = (buffer[offset + 52] & 0xff) | ((buffer[offset + 53] & 0xff) << 8) | ((buffer[offset + 54] & 0xff) << 16) | (buffer[offset + 55] << 24);
		int x14 = (buffer[offset + 56] & 0xff) | ((buffer[offset + 57] & 0xff) << 8) | ((buffer[offset + 58] & 0xff) << 16) | (buffer[offset + 59] << 24);
		int x15 = (buffer[offset + 60] & 0xff) | ((buffer[offset + 61] & 0xff) << 8) | ((buffer[offset + 62] & 0xff) << 16) | (buffer[offset + 63] << 24);

		// Round one mixes with ((c^d)&b)^d, which equals (b&c)|(~b&d) but uses one operation
		// fewer. Each rotate uses >>> so the vacated high bits fill with zeros.
		a += ((c ^ d) & b ^ d) + x0 + 0xd76aa478;
		a = ((a << 7) | (a >>> 25)) + b;
		d += ((b ^ c) & a ^ c) + x1 + 0xe8c7b756;
		d = ((d << 12) | (d >>> 20)) + a;
		c += ((a ^ b) & d ^ b) + x2 + 0x242070db;
		c = ((c << 17) | (c >>> 15)) + d;
		b += ((d ^ a) & c ^ a) + x3 + 0xc1bdceee;
		b = ((b << 22) | (b >>> 10)) + c;
		a += ((c ^ d) & b ^ d) + x4 + 0xf57c0faf;
		a = ((a << 7) | (a >>> 25)) + b;
		d += ((b ^ c) & a ^ c) + x5 + 0x4787c62a;
		d = ((d << 12) | (d >>> 20)) + a;
		c += ((a ^ b) & d ^ b) + x6 + 0xa8304613;
		c = ((c << 17) | (c >>> 15)) + d;
		b += ((d ^ a) & c ^ a) + x7 + 0xfd469501;
		b = ((b << 22) | (b >>> 10)) + c;
		a += ((c ^ d) & b ^ d) + x8 + 0x698098d8;
		a = ((a << 7) | (a >>> 25)) + b;
		d += ((b ^ c) & a ^ c) + x9 + 0x8b44f7af;
		d = ((d << 12) | (d >>> 20)) + a;
		c += ((a ^ b) & d ^ b) + x10 + 0xffff5bb1;
		c = ((c << 17) | (c >>> 15)) + d;
		b += ((d ^ a) & c ^ a) + x11 + 0x895cd7be;
		b = ((b << 22) | (b >>> 10)) + c;
		a += ((c ^ d) & b ^ d) + x12 + 0x6b901122;
		a = ((a << 7) | (a >>> 25)) + b;
		d += ((b ^ c) & a ^ c) + x13 + 0xfd987193;
		d = ((d << 12) | (d >>> 20)) + a;
		c += ((a ^ b) & d ^ b) + x14 + 0xa679438e;
		c = ((c << 17) | (c >>> 15)) + d;
		b += ((d ^ a) & c ^ a) + x15 + 0x49b40821;
		b = ((b << 22) | (b >>> 10)) + c;

		// Round two uses ((b^c)&d)^c, the same as (b&d)|(c&~d), and reads the words in a different
		// order.
		a += ((b ^ c) & d ^ c) + x1 + 0xf61e2562;
		a = ((a << 5) | (a >>> 27)) + b;
		d += ((a ^ b) & c ^ b) + x6 + 0xc040b340;
		d = ((d << 9) | (d >>> 23)) + a;
		c += ((d ^ a) & b ^ a) + x11 + 0x265e5a51;
		c = ((c << 14) | (c >>> 18)) + d;
		b += ((c ^ d) & a ^ d) + x0 + 0xe9b6c7aa;
		b = ((b << 20) | (b >>> 12)) + c;
		a += ((b ^ c) & d ^ c) + x5 + 0xd62f105d;
		a = ((a << 5) | (a >>> 27)) + b;
		d += ((a ^ b) & c ^ b) + x10 + 0x02441453;
		d = ((d << 9) | (d >>> 23)) + a;
		c += ((d ^ a) & b ^ a) + x15 + 0xd8a1e681;
		c = ((c << 14) | (c >>> 18)) + d;
		b += ((c ^ d) & a ^ d) + x4 + 0xe7d3fbc8;
		b = ((b << 20) | (b >>> 12)) + c;
		a += ((b ^ c) & d ^ c) + x9 + 0x21e1cde6;
		a = ((a << 5) | (a >>> 27)) + b;
		d += ((a ^ b) & c ^ b) + x14 + 0xc33707d6;
		d = ((d << 9) | (d >>> 23)) + a;
		c += ((d ^ a) & b ^ a) + x3 + 0xf4d50d87;
		c = ((c << 14) | (c >>> 18)) + d;
		b += ((c ^ d) & a ^ d) + x8 + 0x455a14ed;
		b = ((b << 20) | (b >>> 12)) + c;
		a += ((b ^ c) & d ^ c) + x13 + 0xa9e3e905;
		a = ((a << 5) | (a >>> 27)) + b;
		d += ((a ^ b) & c ^ b) + x2 + 0xfcefa3f8;
		d = ((d << 9) | (d >>> 23)) + a;
		c += ((d ^ a) & b ^ a) + x7 + 0x676f02d9;
		c = ((c << 14) | (c >>> 18)) + d;
		b += ((c ^ d) & a ^ d) + x12 + 0x8d2a4c8a;
		b = ((b << 20) | (b >>> 12)) + c;

		// Round three mixes with a plain three-way XOR.
		a += (b ^ c ^ d) + x5 + 0xfffa3942;
		a = ((a << 4) | (a >>> 28)) + b;
		d += (a ^ b ^ c) + x8 + 0x8771f681;
		d = ((d << 11) | (d >>> 21)) + a;
		c += (d ^ a ^ b) + x11 + 0x6d9d6122;
		c = ((c << 16) | (c >>> 16)) + d;
		b += (c ^ d ^ a) + x14 + 0xfde5380c;
		b = ((b << 23) | (b >>> 9)) + c;
		a += (b ^ c ^ d) + x1 + 0xa4beea44;
		a = ((a << 4) | (a >>> 28)) + b;
		d += (a ^ b ^ c) + x4 + 0x4bdecfa9;
		d = ((d << 11) | (d >>> 21)) + a;
		c += (d ^ a ^ b) + x7 + 0xf6bb4b60;
		c = ((c << 16) | (c >>> 16)) + d;
		b += (c ^ d ^ a) + x10 + 0xbebfbc70;
		b = ((b << 23) | (b >>> 9)) + c;
		a += (b ^ c ^ d) + x13 + 0x289b7ec6;
		a = ((a << 4) | (a >>> 28)) + b;
		d += (a ^ b ^ c) + x0 + 0xeaa127fa;
		d = ((d << 11) | (d >>> 21)) + a;
		c += (d ^ a ^ b) + x3 + 0xd4ef3085;
		c = ((c << 16) | (c >>> 16)) + d;
		b += (c ^ d ^ a) + x6 + 0x04881d05;
		b = ((b << 23) | (b >>> 9)) + c;
		a += (b ^ c ^ d) + x9 + 0xd9d4d039;
		a = ((a << 4) | (a >>> 28)) + b;
		d += (a ^ b ^ c) + x12 + 0xe6db99e5;
		d = ((d << 11) | (d >>> 21)) + a;
		c += (d ^ a ^ b) + x15 + 0x1fa27cf8;
		c = ((c << 16) | (c >>> 16)) + d;
		b += (c ^ d ^ a) + x2 + 0xc4ac5665;
		b = ((b << 23) | (b >>> 9)) + c;

		// Round four uses c^(b|~d).
		a += (c ^ (b | ~d)) + x0 + 0xf4292244;
		a = ((a << 6) | (a >>> 26)) + b;
		d += (b ^ (a | ~c)) + x7 + 0x432aff97;
		d = ((d << 10) | (d >>> 22)) + a;
		c += (a ^ (d | ~b)) + x14 + 0xab9423a7;
		c = ((c << 15) | (c >>> 17)) + d;
		b += (d ^ (c | ~a)) + x5 + 0xfc93a039;
		b = ((b << 21) | (b >>> 11)) + c;
		a += (c ^ (b | ~d)) + x12 + 0x655b59c3;
		a = ((a << 6) | (a >>> 26)) + b;
		d += (b ^ (a | ~c)) + x3 + 0x8f0ccc92;
		d = ((d << 10) | (d >>> 22)) + a;
		c += (a ^ (d | ~b)) + x10 + 0xffeff47d;
		c = ((c << 15) | (c >>> 17)) + d;
		b += (d ^ (c | ~a)) + x1 + 0x85845dd1;
		b = ((b << 21) | (b >>> 11)) + c;
		a += (c ^ (b | ~d)) + x8 + 0x6fa87e4f;
		a = ((a << 6) | (a >>> 26)) + b;
		d += (b ^ (a | ~c)) + x15 + 0xfe2ce6e0;
		d = ((d << 10) | (d >>> 22)) + a;
		c += (a ^ (d | ~b)) + x6 + 0xa3014314;
		c = ((c << 15) | (c >>> 17)) + d;
		b += (d ^ (c | ~a)) + x13 + 0x4e0811a1;
		b = ((b << 21) | (b >>> 11)) + c;
		a += (c ^ (b | ~d)) + x4 + 0xf7537e82;
		a = ((a << 6) | (a >>> 26)) + b;
		d += (b ^ (a | ~c)) + x11 + 0xbd3af235;
		d = ((d << 10) | (d >>> 22)) + a;
		c += (a ^ (d | ~b)) + x2 + 0x2ad7d2bb;
		c = ((c << 15) | (c >>> 17)) + d;
		b += (d ^ (c | ~a)) + x9 + 0xeb86d391;
		b = ((b << 21) | (b >>> 11)) + c;

		// Adding the block's result onto the previous state chains each block to all the blocks
		// before it.
		this.stateA += a;
		this.stateB += b;
		this.stateC += c;
		this.stateD += d;
	}

	@Override
	protected void append(final byte[] input, final int offset, final int length) {
		int startIndex;
		int bufferPos = (int) (this.length & 0x3f);
		this.length += length;
		// startIndex becomes the count of bytes needed to fill the buffer. This branch runs only
		// when the input has at least that many bytes.
		if ((length - (startIndex = 64 - bufferPos)) >= 0) {
			// The buffer is partly filled only when startIndex is below 64. When the buffer is
			// empty, whole blocks are hashed directly from input instead.
			if (startIndex < 64) {
				System.arraycopy(input, offset, this.buffer, bufferPos, startIndex);
				transform(this.buffer, 0);
				bufferPos = 0;
			} else {
				startIndex = 0;
			}
			// The loop hashes only while a full 64 bytes remain from startIndex onward.
			while ((startIndex + 63) < length) {
				transform(input, startIndex + offset);
				startIndex += 64;
			}
		} else {
			startIndex = 0;
		}
		// Here remaining is always under 64. For zero-length input it is 0, so nothing is copied.
		int remaining = length - startIndex;
		if (remaining > 0) {
			System.arraycopy(input, offset + startIndex, this.buffer, bufferPos, remaining);
		}
	}

	@Override
	protected void digest(final byte[] out, final int offset) {
		int bufferLen = (int) (this.length & 0x3f);
		// Padding brings the count to 56 mod 64, leaving room for the 8-byte length. For example,
		// 60 buffered bytes take 60 padding bytes, giving 120, and the length then makes 128.
		// Exactly 56 buffered bytes take 64, a full extra block.
		int paddingLen = bufferLen < 56 ? (56 - bufferLen) : (120 - bufferLen);
		// The message length in bits is captured before padding because the append calls below
		// advance this.length. A 3-byte message gives 24 bits, so out[0] is 0x18 and the rest are
		// zero.
		out[offset] = (byte) (this.length << 3);
		out[offset + 1] = (byte) ((int) (this.length << 3) >>> 8);
		out[offset + 2] = (byte) ((int) (this.length << 3) >>> 16);
		out[offset + 3] = (byte) ((int) (this.length << 3) >>> 24);
		// Shifting right by 29 yields the high 32 bits of length times 8.
		out[offset + 4] = (byte) ((int) (this.length >> 29));
		out[offset + 5] = (byte) ((int) (this.length >> 29) >>> 8);
		out[offset + 6] = (byte) ((int) (this.length >> 29) >>> 16);
		out[offset + 7] = (byte) ((int) (this.length >> 29) >>> 24);
		append(PADDING, 0, paddingLen);
		// This append completes the final block, so transform has consumed everything before the
		// state is read.
		append(out, offset, 8);
		// The state words are written little-endian: A first, then B, C and D.
		out[offset] = (byte) this.stateA;
		out[offset + 1] = (byte) (this.stateA >>> 8);
		out[offset + 2] = (byte) (this.stateA >>> 16);
		out[offset + 3] = (byte) (this.stateA >>> 24);
		out[offset + 4] = (byte) this.stateB;
		out[offset + 5] = (byte) (this.stateB >>> 8);
		out[offset + 6] = (byte) (this.stateB >>> 16);
		out[offset + 7] = (byte) (this.stateB >>> 24);
		out[offset + 8] = (byte) this.stateC;
		out[offset + 9] = (byte) (this.stateC >>> 8);
		out[offset + 10] = (byte) (this.stateC >>> 16);
		out[offset + 11] = (byte) (this.stateC >>> 24);
		out[offset + 12] = (byte) this.stateD;
		out[offset + 13] = (byte) (this.stateD >>> 8);
		out[offset + 14] = (byte) (this.stateD >>> 16);
		out[offset + 15] = (byte) (this.stateD >>> 24);
	}

	@Override
	public int getDigestLength() {
		return 16;
	}

	@Override
	public void reset() {
		this.length = 0;
		this.stateA = 0x67452301;
		this.stateB = 0xefcdab89;
		this.stateC = 0x98badcfe;
		this.stateD = 0x10325476;
	}

}
