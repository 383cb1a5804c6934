/*
 * Wraps a Deflater with default settings. Set the input and call compress while needsInput is
 * false; then call finish and keep calling compress until finished is true. destroy ends the
 * Deflater, and no call may follow it.
 */
package com.ellelin.mobile.utils.compress;

import java.util.zip.Deflater;

/**
 * Deflate compression for CompressedOutputStream.
 */
public class Compressor {
    private final Deflater deflater = new Deflater();

    public void setInput(byte[] input, int offset, int length) {
        deflater.setInput(input, offset, length);
    }

    public boolean needsInput() {
        return deflater.needsInput();
    }

    /**
     * Returns the number of compressed bytes written to output.
     */
    public int compress(byte[] output, int offset, int length) {
        return deflater.deflate(output, offset, length);
    }

    public void finish() {
        deflater.finish();
    }

    public boolean finished() {
        return deflater.finished();
    }

    public void destroy() {
        deflater.end();
    }
}
