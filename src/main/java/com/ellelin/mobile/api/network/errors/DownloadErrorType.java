/*
 * Categories a DownloadError can report, with UNKNOWN as its default.
 */
package com.ellelin.mobile.api.network.errors;

public enum DownloadErrorType {

    UNKNOWN,
    TIMED_OUT,
    INVALID_URI,
    IO_EXCEPTION,
    INTERNAL_ERROR,
    UNEXPECTED_STATUS_CODE,
    SSL_UNKNOWN,
    INVALID_FILE_PATH
}
