package com.ellelin.mobile.utils.security;

public class Murmur2 implements MurmurConstants
{

	/**
	 * Generates 32-bit hash from binary byte data.
	 *
	 * @param data
	 *          Binary byte data
	 * @param length
	 *          The length of the array
	 * @param seed
	 *          Initial seed value
	 * @return 32-bit hash
	 */
	public static long hash(byte[] data, int length, long seed)
	{
		final long m = 0x5bd1e995L;

		// Masked here so the seed's upper 32 bits never reach the result.
		long hash = (seed ^ length) & 0xffffffffL;

		int nblocks = length >>> 2; // >>> 2 = /4


		for ( int i = 0; i < nblocks; i++ )
		{
			int index = (i << 2); // *4
			long k = (data[index] & 0x00ffL); // this will auto-promote to "long"
			k |= (data[index + 1] & 0x00ffL) << 8;
			k |= (data[index + 2] & 0x00ffL) << 16;
			k |= (data[index + 3] & 0x00ffL) << 24;

			k *= m;
			k &= 0xffffffffL;
			k ^= (k >> 24) & 0xffffffffL;
			k *= m;
			k &= 0xffffffffL;
			// Multiplying by m and masking keeps the state an unsigned 32-bit value.
			hash  = (hash * m) & 0xffffffffL;
			hash  = (hash ^ k) & 0xffffffffL;
		}

		// Handle the last few bytes of the input array
		int index = (nblocks << 2);
		switch ( length & 0x03 )
		{
			case 0: // nothing left to do
				break;

			case 3:
				// Tail bytes are sign-extended: byte 0xFF at index contributes 0xFFFFFFFF, not
				// 0xFF.
				hash ^= (data[index + 2] << 16) & 0xffffffffL;
				hash ^= (data[index + 1] << 8) & 0xffffffffL;
				hash ^= (data[index] & 0xffffffffL);
				hash *= m;
				hash &= 0xffffffffL;
				break;

			case 2:
				hash ^= (data[index + 1] << 8) & 0xffffffffL;
				hash ^= (data[index] & 0xffffffffL);
				hash *= m;
				hash &= 0xffffffffL;
				break;
			case 1:
				hash ^= (data[index] & 0xffffffffL);
				hash *= m;
				hash &= 0xffffffffL;
		}

		hash ^= (hash >>> 13) & 0xffffffffL;
		hash *= m;
		hash &= 0xffffffffL;
		// hash is already below 2^32, so no mask is needed.
		hash ^= (hash >>> 15);

		return hash;
	}

	/**
	   * Generate 64-bit hash from the byte array with the given length
	   * and seed.
	   * 
	   * @param data
	   *            byte array to hash
	   * @param length
	   *            length of the array to hash
	   * @param seed
	   *            initial seed value
	   * @return 64 bit hash of the given array
	   */
	  public static long hash64(byte[] data, int length, long seed) {
	    // Arithmetic in this method wraps modulo 2^64, with no masking.
	    final long m = 0xc6a4a7935bd1e995L;
	    final int r = 47;

	    // Only the seed's low 32 bits are used.
	    long hash = (seed & 0xffffffffL) ^ (length * m);

	    int nblocks = length >> 3; // /8

	    for ( int i = 0; i < nblocks; i++ )
	      {
	        int index = (i << 3); // * 8
	        // Eight bytes little-endian, each masked to 0xff, so no sign extension here, unlike
	        // the 32-bit tail.
	        long k = ((((long)data[index])) & 0xff)
	                + (((((long)data[index + 1])) & 0xff) << 8)
	                + (((((long)data[index + 2])) & 0xff) << 16)
	                + (( (((long)data[index + 3])) & 0xff) << 24)
	                + ((((long)data[index + 4]) & 0xff) << 32)
	                + ((((long)data[index + 5]) & 0xff) << 40)
	                + ((((long)data[index + 6]) & 0xff) << 48)
	                + (((((long)data[index + 7]) & 0xff)) << 56);
	        k *= m;
	        k ^= k >>> r;
	        k *= m;

	        hash ^= k;
	        hash *= m;
	      }

	    // Cases fall through on purpose: with length 13 the tail starts at 13 & ~7 = 8, and bytes
	    // 8 to 12 are XORed in before the single multiply in case 1.
	    switch (length & 0x07)
	      {
	      case 7:
	        hash ^= (((long)data[(length & ~7) + 6]) & 0xff) << 48;
	      case 6:
	        hash ^= (((long)data[(length & ~7) + 5]) & 0xff) << 40;
	      case 5:
	        hash ^= (((long)data[(length & ~7) + 4]) & 0xff) << 32;
	      case 4:
	        hash ^= (((long)data[(length & ~7) + 3]) & 0xff) << 24;
	      case 3:
		        hash ^= (((long)data[(length & ~7) + 2]) & 0xff) << 16;
	      case 2:
	        hash ^= (((long)data[(length & ~7) + 1]) & 0xff) << 8;
				case 1:
					hash ^= (((long) data[(length & ~7)]) & 0xff);
					hash *= m;
			}

			// Unsigned shifts; the 64-bit result may be negative as a long.
			hash ^= hash >>> r;
			hash *= m;
			hash ^= hash >>> r;

			return hash;
	}
}
