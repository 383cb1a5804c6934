/*
 * Captures device log output by running logcat on a background thread and buffering its lines in a
 * queue of 1000, then packs the buffered lines into compressed bytes on request. start and stop
 * control the thread through a volatile flag. The queue is shared between the reader thread and
 * dump. When the queue nears capacity, the full-callback runs, which by default clears the queue.
 */
package com.ellelin.mobile.utils;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.zip.Deflater;

public class LogcatReader {

    private ArrayBlockingQueue<String> messages = new ArrayBlockingQueue<String>(1000, true);
    private Runnable onBecomeFull = new Runnable() {
        @Override
        public void run() {
            messages.clear();
        }
    };
    private Thread readerThread;
    private volatile boolean keepRunning;
    private final Log log = AndroidLog.forClass(getClass());

    private void onBecomeFull() {
        onBecomeFull.run();
    }

    public byte[] dump() {
        log.debug("Dumping messages reader thread");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // drainTo moves the lines out, so each line is dumped once and the queue is left empty for
        // new input.
        ArrayList<String> copy = new ArrayList<String>();
        messages.drainTo(copy);

        try {
            for (int i = 0; i < copy.size(); i++) {
                // writeUTF prefixes each line with a two-byte length, so after inflating, readUTF
                // can split the lines apart again.
                dos.writeUTF(copy.get(i));
            }
            dos.flush();
            dos.close();
        } catch (IOException ignored) {}

        log.debug("Compress {} bytes ({} lines).", baos.size(), copy.size());
        Deflater deflater = new Deflater();
        byte[] rawContent = baos.toByteArray();
        deflater.setInput(rawContent);
        deflater.finish();
        ByteArrayOutputStream compressedOut = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        // Deflates in 1024-byte chunks until the compressor reports it is finished; end releases
        // its native memory.
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            compressedOut.write(buffer, 0, count);
        }
        deflater.end();
        byte[] compressedContent = compressedOut.toByteArray();
        log.debug("Dump messages done. Got {} bytes. Compression ratio: {}", compressedContent.length, (float) rawContent.length / compressedContent.length);
        return compressedContent;
    }

    public boolean isActive() {
        return readerThread != null && readerThread.isAlive();
    }

    public void setBecomeFullCallBack(Runnable onBecomeFull) {
        this.onBecomeFull = onBecomeFull;
    }

    public void start() {
        // The flag is set before the liveness check, so calling start while a stopping thread is
        // still alive cancels the stop and keeps that thread.
        keepRunning = true;

        if (isActive()) {
            return;
        }
        log.debug("Creating new thread");
        readerThread = new Thread(new Runnable() {
            public void run() {
                BufferedReader reader = null;
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec("logcat");
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while (keepRunning && (line = reader.readLine()) != null) {
                        // With fewer than 100 free slots, the callback runs and the current line
                        // is dropped. With the default callback the queue is emptied, and the next
                        // lines fill it again from zero.
                        if (messages.remainingCapacity() < 100) {
                            onBecomeFull();
                            continue;
                        }
                        messages.add(line);
                    }

                } catch (IOException ignored) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        });
        log.debug("Starting new thread");
        readerThread.start();
    }

    public void stop() {
        if (isActive()) {
            log.debug("Stopping reader thread");
            // This only clears the flag; the thread exits after its next readLine returns, then
            // closes the reader and destroys the logcat process.
            keepRunning = false;
        }
    }

}
