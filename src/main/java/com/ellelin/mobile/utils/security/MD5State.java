package com.ellelin.mobile.utils.security;

/**
 * Maintain and buffer the internal state of an MD5
 * computation.
 *
 */
class MD5State {

  /** 512-bit data buffer */
  byte buffer[];

  /** 128-bit state */
  int state[];

  /** number of bits */
  long count;

  /** Create a new MD5 state. */
  public MD5State()
  {
    // 64 bytes hold one 512-bit input block.
    buffer = new byte[64];
    count = 0;
    state = new int[4];

    // Initialize the MD5 internal state as defined in RFC 1321.
    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
  }

  /**
   * Create a new MD5 state from an existing state.
   * @param from the existing state
   */
  public MD5State(MD5State from)
  {
    // this() makes fresh arrays that are then filled by copying, so the copy shares no array with
    // from.
    this();

    int i;

    // Copy the buffer from the other state.
    for (i=0; i<buffer.length; i++)
      this.buffer[i] = from.buffer[i];

    // Copy the state from the other state.
    for (i=0; i<state.length; i++)
      this.state[i] = from.state[i];

    count = from.count;
  }
}
