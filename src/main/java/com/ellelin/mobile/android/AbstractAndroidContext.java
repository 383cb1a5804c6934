package com.ellelin.mobile.android;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbstractAndroidContext {
    public static final String TAG = "ellelin";
    public static final String APP_LANGUAGE = "app_language_id";
    /**
     * One thread, so the engine's saves and deletes of a file happen in the order they were asked.
     */
    static final ExecutorService FILE_IO = Executors.newSingleThreadExecutor();

    /**
     * Delete file
     *
     * @param context  Android context
     * @param filename Filename
     */
    public static void deleteFile(final Context context, final String filename) {
        // The delete runs asynchronously and its result is discarded. The method returns before
        // the file is gone, so fileExists called right after may still see it.
        FILE_IO.submit(() -> {
            context.deleteFile(filename);
            return null;
        });
    }

    /**
     * Check file existence in internal storage.
     *
     * @param context  Android context
     * @param filename Filename
     */
    public static boolean fileExists(final Context context, final String filename) {
        File file = context.getFileStreamPath(filename);
        // A directory with this name counts as absent.
        return file.exists() && file.isFile();
    }
}
