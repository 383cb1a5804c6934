/*
 * Declares the four storage directory queries that each platform instance answers as a path
 * string.
 */
package com.ellelin.mobile.api.storage;

public interface StorageApiProtocol {

    String getCacheDirectory();

    String getExternalFilesDirectory();

    String getFilesDirectory();

    String getSDCardDirectory();
}
