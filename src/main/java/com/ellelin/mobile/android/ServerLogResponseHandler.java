/*
 * Handles the outcome of sending a server log request, using a file named "error_log" as the local
 * store. A successful response deletes that file. A failure writes the throwable text into it.
 * Either outcome then calls the matching optional Extension callback.
 */
package com.ellelin.mobile.android;

import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.errors.NetworkError;

class ServerLogResponseHandler implements HttpResponseHandler {

    /**
     * Optional hooks that run after the file work in each outcome. A null extension skips them.
     */
    interface Extension {
        void handleExtension();

        void onFailedExtension();
    }

    private String uid;
    private String reason;
    private String throwable;
    private String message;

    private Extension extension;


    ServerLogResponseHandler(String uid, String reason, String throwable, String message, Extension extension) {
        this.uid = uid;
        this.reason = reason;
        this.throwable = throwable;
        this.message = message;

        this.extension = extension;
    }

    @Override
    public void handle(HttpResponse response) {
        // A successful send clears any log that an earlier failure left on disk.
        if (NativeApp.fileExists("error_log")) {
            NativeApp.removeFile("error_log");
        }

        if (extension != null) {
            extension.handleExtension();
        }
    }

    @Override
    public void onFailed(NetworkError error) {
        try {
            // An empty throwable stores nothing. A null throwable throws here, is caught below,
            // and also stores nothing.
            if (!throwable.isEmpty()) {

                byte[] saved = null;
                if (NativeApp.fileExists("error_log")) {
                    saved = NativeApp.loadData("error_log");
                }

                byte[] data;
                if (saved != null) {
                    // append the throwable to the existing log, separated by a blank line
                    int dataOffset = saved.length;
                    byte[] newLine = "\n".getBytes();
                    byte[] throwableBytes = throwable.getBytes();

                    // Two newlines sit between the old log and the new text. For example, a
                    // 10-byte log, a 1-byte newline and a 5-byte throwable give 17 bytes: old
                    // bytes at 0–9, newlines at 10 and 11, throwable at 12–16.
                    int sboDataLength = saved.length + newLine.length * 2 + throwableBytes.length;
                    data = new byte[sboDataLength];

                    System.arraycopy(saved, 0, data, 0, saved.length);
                    System.arraycopy(newLine, 0, data, dataOffset, newLine.length);
                    dataOffset += newLine.length;
                    System.arraycopy(newLine, 0, data, dataOffset, newLine.length);
                    dataOffset += newLine.length;
                    System.arraycopy(throwableBytes, 0, data, dataOffset, throwableBytes.length);
                } else {
                    // The first failure stores the full body from uid, reason, throwable and
                    // message. Later failures append only the throwable.
                    data = ServerLogErrorRequest.getMessageBody(uid, reason, throwable, message).getBytes();
                }
                NativeApp.saveData("error_log", data);
            }
        } catch (Exception inner) {
        }

        // Errors while storing are discarded, so the failure callback runs anyway.
        if (extension != null) {
            extension.onFailedExtension();
        }
    }
}
