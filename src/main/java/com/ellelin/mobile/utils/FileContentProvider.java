/*
 * Content provider that serves files from the app's private files directory as read-only
 * descriptors. onCreate registers one pattern: the package name plus ".internalFileProvider" as
 * authority, with a single path segment. openFile resolves that segment inside the files
 * directory, rejects any path whose canonical form leaves the directory, and opens the file
 * read-only. The query, insert, update, delete and getType methods return null or zero.
 */
package com.ellelin.mobile.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileContentProvider extends ContentProvider {

    private static final String CLASS_NAME = FileContentProvider.class.getCanonicalName();
    private UriMatcher uriMatcher;
    public static final String AUTHORITY = ".internalFileProvider";

    @Override
    public boolean onCreate() {
        // With NO_MATCH as the root code, any URI outside the registered pattern makes match
        // return -1, which openFile sends to its default branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Authority is the application package name followed by the provider suffix
        uriMatcher.addURI(getContext().getApplicationContext().getPackageName() + AUTHORITY, "*", 1);
        return true;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. The trailing separator stops a sibling such as "files2" from passing as inside
     * "files". An IOException during resolution counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String dirPrefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return file.getCanonicalPath().startsWith(dirPrefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String methodName = CLASS_NAME + " - openFile";
        Log.v(methodName, "Called with uri: '" + uri + "'." + uri.getLastPathSegment());

        // Check incoming Uri against the matcher
        switch (uriMatcher.match(uri)) {

            // If it returns 1 - then it matches the Uri defined in onCreate
            case 1:
            {
                String lastPath = uri.getLastPathSegment();
                Log.d("engine", "Last path fragment: " + lastPath);

                File filesDir = getContext().getFilesDir();
                // The decoded last segment is joined to filesDir; the containment check below
                // rejects the result if it resolves elsewhere.
                String filePath = filesDir + File.separator + uri.getLastPathSegment();
                Log.d("engine", "Resolved as " + filePath);

                File file = new File(filePath);
                if (!isInsideDirectory(filesDir, file)) {
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }
                // The file is always opened read-only, whatever mode the caller asked for; open
                // throws FileNotFoundException if the file is missing.
                int fileMode = ParcelFileDescriptor.MODE_READ_ONLY;
                return ParcelFileDescriptor.open(file, fileMode);
            }

            default:
            {
                Log.v(methodName, "Unsupported uri: '" + uri + "'.");

                // If the Uri does not match, throw an exception
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
            }
        }
    }
}
