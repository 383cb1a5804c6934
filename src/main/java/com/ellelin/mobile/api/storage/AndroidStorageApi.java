/*
 * Resolves the app's cache, internal files, external files and removable SD card directories on
 * Android, and returns each as an absolute path only after a write probe succeeds there.
 * initialize stores the activity in a static field and registers a constructor reference with
 * AndroidStorageApiProtocol, so every handle linked there gets a fresh instance that shares that
 * one activity. Every getter catches all exceptions and answers null, so callers see null alike
 * for a missing or unmounted location and for a failed probe.
 */
package com.ellelin.mobile.api.storage;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AndroidStorageApi implements StorageApiProtocol {

    /**
     * Shared by every instance and must be set through initialize before any getter runs;
     * otherwise the getters' catch turns the null dereference into a null result.
     */
    private static Activity context;

    /**
     * Returns the first app-specific directory on a non-emulated, removable volume; for example
     * [emulated internal, removable card] yields the card entry, and a list with no such entry
     * yields null.
     */
    private static File findSDCardDir() {
        File[] dirs = context.getExternalFilesDirs(null);

        if (dirs.length == 0)
            return null;

        for (File dir : dirs) {
            // A volume that is not available right now stands as null.
            if (dir == null || Environment.isExternalStorageEmulated(dir))
                continue;

            if (Environment.isExternalStorageRemovable(dir))
                return dir;
        }

        return null;
    }

    public static void initialize(Activity mainActivity) {
        context = mainActivity;
        AndroidStorageApiProtocol.initialize(AndroidStorageApi::new);
    }

    // Checks that the directory is writable by creating and deleting a small probe file
    static private boolean test(File path) {
        if (path == null)
            return false;

        File probeFile = new File(path, ".touch");

        try (FileOutputStream probeOut = new FileOutputStream(probeFile)) {
            final int size = 1024;
            byte[] buffer = new byte[size];
            Arrays.fill(buffer, (byte)0xff);
            probeOut.write(buffer);
        } catch (IOException e) {
            return false;
        } finally {
            // Runs whether or not the write failed, so a partly written probe is not left behind;
            // the delete's own result is ignored.
            probeFile.delete();
        }

        return true;
    }

    @Override
    public String getCacheDirectory() {
        try {
            File path = context.getCacheDir();
            if (test(path))
                return path.getAbsolutePath();
        } catch (Exception e) {
            // return nothing
        }
        return null;
    }

    @Override
    public String getExternalFilesDirectory() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File path = context.getExternalFilesDir(null);
                if (test(path))
                    return path.getAbsolutePath();
            }
        } catch (Exception e) {
            // return nothing
        }
        return null;
    }

    @Override
    public String getFilesDirectory() {
        try {
            File path = context.getFilesDir();
            if (test(path))
                return path.getAbsolutePath();
        } catch (Exception e) {
            // return nothing
        }
        return null;
    }

    @Override
    public String getSDCardDirectory() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File SDPath = findSDCardDir();
                if (SDPath != null) {
                    // Uses a folder named after the package on the card volume and creates it when
                    // absent; exists() is checked first because mkdirs() returns false for a
                    // folder that already exists.
                    File path = new File(SDPath, context.getPackageName());
                    if (path.exists() || path.mkdirs())
                        if (test(path))
                            return path.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            // return nothing
        }
        return null;
    }
}
