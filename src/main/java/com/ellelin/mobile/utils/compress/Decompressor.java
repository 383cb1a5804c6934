package com.ellelin.mobile.utils.compress;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates what Compressor wrote, for CompressedInputStream.
 */
public class Decompressor {
    private final Inflater inflater = new Inflater();

    public void setInput(byte[] input, int offset, int length) {
        inflater.setInput(input, offset, length);
    }

    public boolean needsInput() {
        return inflater.needsInput();
    }

    /**
     * Returns the number of bytes written to output; 0 when more input is needed.
     */
    public int decompress(byte[] output, int offset, int length) throws IOException {
        try {
            return inflater.inflate(output, offset, length);
        } catch (DataFormatException e) {
            throw new IOException(e);
        }
    }

    public boolean finished() {
        return inflater.finished();
    }

    public void destroy() {
        inflater.end();
    }
}
