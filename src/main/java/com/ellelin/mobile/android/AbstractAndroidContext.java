package com.ellelin.mobile.android;

import android.content.Context;

import com.ellelin.mobile.utils.async.AsyncExecutor;

import java.io.File;

public class AbstractAndroidContext {
    public static final String TAG = "ellelin";
    public static final String APP_LANGUAGE = "app_language_id";

    /**
     * Delete file
     *
     * @param context  Android context
     * @param filename Filename
     */
    public static void deleteFile(final Context context, final String filename) {
        // The delete runs asynchronously and its result is discarded. The method returns before
        // the file is gone, so fileExists called right after may still see it.
        AsyncExecutor.INSTANCE.submit(() -> {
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
