package com.welvarel.meq;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the job tests share: the host's launch of MainActivity and the engine stand-in's lines.
 */
public final class Host {
    private Host() {
    }

    /**
     * Starts MainActivity as the host does and lets the main looper pass the splash.
     */
    public static MainActivity start() {
        return launch().get();
    }

    /**
     * As start(), keeping the controller for a test that moves the activity on or hands it an
     * intent.
     */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        return controller;
    }

    /**
     * The engine stand-in's lines so far that start with prefix.
     */
    public static List<String> lines(String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("vizornative")) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /**
     * Waits, idling the main looper, up to 10 s for the engine stand-in's first line that starts
     * with prefix.
     */
    public static String await(String prefix) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            List<String> found = lines(prefix);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no engine call " + prefix + " in " + lines(""));
        return null;
    }

    /**
     * The byte[] argument that ends a line, for reading as the protocol wrote it.
     */
    public static DataInputStream bytes(String line) {
        String hex = line.substring(line.lastIndexOf(", ") + 2, line.length() - 1);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /**
     * Reads a String as ObjectMapper writes it: a null flag, a length, then the chars.
     */
    public static String string(DataInputStream in) throws IOException {
        if (in.readBoolean()) {
            return null;
        }
        char[] chars = new char[in.readInt()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = in.readChar();
        }
        return new String(chars);
    }

    /**
     * Reads a String map as ObjectMapper writes it: a null flag, a count, then each key and value.
     */
    public static Map<String, String> map(DataInputStream in) throws IOException {
        if (in.readBoolean()) {
            return null;
        }
        Map<String, String> map = new TreeMap<>();
        for (int n = in.readInt(); n > 0; n--) {
            map.put(string(in), string(in));
        }
        return map;
    }

    /**
     * A String map as the engine writes it: a null flag, a count, then each key and value.
     */
    public static byte[] map(String... pairs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(false);
        out.writeInt(pairs.length / 2);
        for (String s : pairs) {
            out.writeBoolean(false);
            out.writeInt(s.length());
            out.writeChars(s);
        }
        return bytes.toByteArray();
    }
}
