package com.ellelin.mobile.utils.security;

/**
 * MurmurHash version 1
 *
 */
public class Murmur1 implements MurmurConstants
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
  public static long hash( byte[] data, int length, long seed )
  {
    final long m = 0xc6a4a793L;
    final int r = 16;

    // length * m is computed as long, so it cannot overflow int; for length 0 only the final mix
    // runs.
    long hash = seed ^ (length * m);

    // Only the first length bytes of data are read; length must not exceed data.length.
    int nblocks = length >> 2; // /4


    for ( int i = 0; i < nblocks; i++ )
    {
      int index = (i << 2); // *4
      // Little-endian: bytes 01 02 03 04 give k = 0x04030201.
      long k = (data[index] & 0x00ffL); // this will auto-promote to "long"
      k |= (data[index + 1] & 0x00ffL) << 8;
      k |= (data[index + 2] & 0x00ffL) << 16;
      k |= (data[index + 3] & 0x00ffL) << 24;

      // Java has no unsigned ints, so longs masked to 32 bits are used instead
      hash  += k;
      hash &= 0xffffffffL;
      hash *= m;
      hash &= 0xffffffffL;
      // hash is masked to 32 bits here, so the signed shift acts as an unsigned one.
      hash ^= (hash >> r) & 0xffffffffL;
    }

    // Handle the last few bytes of the input array
    int index = (nblocks << 2);
    // Each case handles its own tail length; there is no fallthrough.
    switch ( length & 0x03 )
    {
      case 0: // nothing left to do
        break;

      case 3:
        // Tail bytes are not masked to 0xff: byte 0x80 here adds 0xFF800000, and byte 0xFF at
        // index adds 0xFFFFFFFF. Changing this changes the hash.
        hash += (data[index + 2] << 16) & 0xffffffffL;
        hash += (data[index + 1] << 8) & 0xffffffffL;
        hash += (data[index] & 0xffffffffL);
        hash *= m;
        hash &= 0xffffffffL;
        hash ^= (hash >> r) & 0xffffffffL;
        hash &= 0xffffffffL;
        break;

      case 2:
        hash += (data[index + 1] << 8) & 0xffffffffL;
        hash += (data[index] & 0xffffffffL);
        hash *= m;
        hash &= 0xffffffffL;
        hash ^= (hash >> r) & 0xffffffffL;
        hash &= 0xffffffffL;
        break;
      case 1:
        hash += (data[index] & 0xffffffffL);
        hash *= m;
        hash &= 0xffffffffL;
        hash ^= (hash >> r) & 0xffffffffL;
        hash &= 0xffffffffL;
    }

    hash *= m;
    hash &= 0xffffffffL;
    hash ^= (hash >> 10) & 0xffffffffL;
    hash &= 0xffffffffL;
    hash *= m;
    hash &= 0xffffffffL;
    hash ^= (hash >> 17) & 0xffffffffL;
    hash &= 0xffffffffL;

    // Always within 0 to 2^32 - 1.
    return hash;
  }

  /**
   * Generates 32-bit hash from binary byte data; same as {@link #hash(byte[], int, long)}.
   *
   * @param data
   *          Binary byte data
   * @param length
   *          The length of the array
   * @param seed
   *          Initial seed value
   * @return 32-bit hash
   */
  public static long hashAligned( byte[] data, int length, long seed )
  {
    return hash(data, length, seed);
  }
}
