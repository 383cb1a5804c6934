/*
 * Compresses written bytes through a Compressor and writes its output to the wrapped stream in
 * chunks of up to 1024 bytes. finish drains the remaining output, and close calls finish before
 * destroying the compressor and closing the stream.
 */
package com.ellelin.mobile.utils.compress;

import java.io.IOException;
import java.io.OutputStream;

public class CompressedOutputStream extends OutputStream {
  final private Compressor compressor;
  final private OutputStream stream;
  private byte buf[] = new byte[1024];
  private byte singleByteBuf[];

  public CompressedOutputStream(OutputStream stream, Compressor compressor) {
    this.stream = stream;
    this.compressor = compressor;
  }

  private void compress() throws IOException {
    int len = compressor.compress(buf, 0, buf.length);
    if (len > 0) {
      stream.write(buf, 0, len);
    }
  }

  /**
   * Errors from finish are passed on to the caller after the compressor is destroyed and the
   * stream closed.
   */
  public void close() throws IOException {
    try {
      finish();
    } finally {
      compressor.destroy();
      stream.close();
    }
  }

  public void finish() throws IOException {
    // Returns at once if already finished, so calling finish again writes nothing more.
    if (compressor.finished()) {
      return;
    } else {
      compressor.finish();
      while (!compressor.finished()) {
        compress();
      }
    }
  }

  public void flush() throws IOException {
    // Only the wrapped stream is flushed; output still held by the compressor stays there until
    // more writes or finish.
    stream.flush();
  }

  public void write(int inByte) throws IOException {
    if (this.singleByteBuf == null) {
      this.singleByteBuf = new byte[1];
    }
    singleByteBuf[0] = (byte) (inByte & 0xFF);
    write(singleByteBuf, 0, 1);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    if (len == 0) {
      return;
    }
    compressor.setInput(b, off, len);
    while (!compressor.needsInput()) {
      compress();
    }
  }
}
