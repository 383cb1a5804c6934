/*
 * Reads decompressed bytes by pulling raw data from the wrapped stream in 1024-byte chunks and
 * handing it to a Decompressor, which writes output into the caller's array. Every read path ends
 * in read(byte[],int,int), which loops until the decompressor yields bytes or reports finished.
 */
package com.ellelin.mobile.utils.compress;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class CompressedInputStream extends InputStream {
  final private Decompressor decompressor;
  final private InputStream stream;
  private byte buf[] = new byte[1024];
  private byte skipBuf[];
  private byte singleByteBuf[];
  private boolean isEof;

  public CompressedInputStream(InputStream stream, Decompressor decompressor) {
    this.stream = stream;
    this.decompressor = decompressor;
  }

  private void fill() throws IOException {
    int len = stream.read(buf, 0, buf.length);
    if (len < 0) {
      // The source ran out while the decompressor still wanted input, so truncated data fails here
      // with an exception instead of returning -1.
      throw new EOFException();
    }
    decompressor.setInput(buf, 0, len);
  }

  public int available() {
    // Only a guess: 1 until the end has been seen, then 0.
    return !isEof ? 1 : 0;
  }

  public void close() throws IOException {
    stream.close();
    decompressor.destroy();
  }

  public int read() throws IOException {
    if (this.singleByteBuf == null) {
      this.singleByteBuf = new byte[1];
    }
    int len = read(singleByteBuf, 0, 1);
    if (len < 0) {
      return -1;
    }
    return singleByteBuf[0] & 0xFF;
  }

  public long skip(long skipLen) throws IOException {
    if (skipLen < 0) {
      throw new IOException();
    }
    if (this.skipBuf == null) {
      skipBuf = new byte[512];
    }
    // Capped at Integer.MAX_VALUE; skip(1300) reads 512, then 512, then 276 bytes.
    int toRead = (int) Math.min(skipLen, Integer.MAX_VALUE);
    int exactlySkipped = 0;
    while (exactlySkipped < toRead) {
      int len = toRead - exactlySkipped;
      if (len > skipBuf.length) {
        len = skipBuf.length;
      }
      int justRead = read(skipBuf, 0, len);
      if (justRead < 0) {
        this.isEof = true;
        break;
      } else {
        exactlySkipped += justRead;
      }
    }

    return exactlySkipped;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    do {
      if (decompressor.finished()) {
        this.isEof = true;
        return -1;
      }
      if (decompressor.needsInput()) {
        fill();
      }
      int nbWritten = decompressor.decompress(b, off, len);
      // A zero count loops back to recheck finished and needsInput before decompressing again.
      if (nbWritten != 0) {
        return nbWritten;
      }
    } while (true);
  }
}
