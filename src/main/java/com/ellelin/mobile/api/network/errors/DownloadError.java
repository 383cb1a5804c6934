/*
 * Carries the message and type of a failed download as a mutable pair. The no-argument constructor
 * gives an empty message and the UNKNOWN type.
 */
package com.ellelin.mobile.api.network.errors;

public class DownloadError {
    private String message;
    private DownloadErrorType type;

    public DownloadError() {
        this("", DownloadErrorType.UNKNOWN);
    }

    public DownloadErrorType getErrorType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public void setErrorType(DownloadErrorType errorType) {
        this.type = errorType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DownloadError(String message, DownloadErrorType errorType) {
        this.message = message;
        this.type = errorType;
    }
}
