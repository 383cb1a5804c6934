// Stand-in for ExoPlayer 2: a playback error and its code. The stand-in player reports only the
// two I/O codes below.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
    public static final int ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001;
    public static final int ERROR_CODE_IO_BAD_HTTP_STATUS = 2004;

    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public static String getErrorCodeName(int errorCode) {
        switch (errorCode) {
            case ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                return "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
            case ERROR_CODE_IO_BAD_HTTP_STATUS:
                return "ERROR_CODE_IO_BAD_HTTP_STATUS";
            default:
                return "invalid error code";
        }
    }
}
