/*
 * Helpers that read a whole InputStream into a byte array and that close a resource while ignoring
 * any failure.
 */
package com.ellelin.mobile.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
    private static final int BUFFER_SIZE = 8192;

    private StreamUtils() {
    }

    public static byte[] streamToByteArray(InputStream in) throws IOException {
        return streamToByteArray(in, BUFFER_SIZE);
    }

    /**
     * Reads the stream to its end. sizeHint only sizes the first buffer.
     */
    public static byte[] streamToByteArray(InputStream in, int sizeHint) throws IOException {
        // The hint sets only the starting capacity, raised to at least 32, so a hint of 0 or below
        // still works and the array grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(sizeHint, 32));
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        // Reads in 8192-byte chunks until read returns -1, and leaves the stream open.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Closes quietly: null and a failing close are ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }
}
