/*
 * Describes a download progress failure as a numeric code plus a free-text message, and maps the
 * code back to the name of its constant for display.
 */
package com.ellelin.mobile.network.progress;

/**
 * Represent download progress error.
 */
public class Error
{
    /**
     * Unknown error.
     */
    public static final byte UNKNOWN = 0;
    /**
     * Connection timed out.
     */
    public static final byte TIMED_OUT = 1;
    /**
     * Invalid URI error.
     */
    public static final byte INVALID_URI = 2;
    /**
     * IO error.
     */
    public static final byte IO_EXCEPTION = 3;
    /**
     * Internal application error (see error message for details).
     */
    public static final byte INTERNAL_ERROR = 4;
    /**
     * Unexpected HTTP status code.
     */
    public static final byte UNEXPECTED_STATUS_CODE = 5;

    private final int errorCode;
    private String message;

    /**
     * Package-private default that pairs an empty message with the UNKNOWN code.
     */
    Error(){
        this("", UNKNOWN);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorName(){
        // Codes outside 0 to 5 fall to the default branch; for example, code 7 gives "UNKNOWN
        // CODE", while code 0 gives "UNKNOWN".
        switch(errorCode){
            case UNKNOWN: return "UNKNOWN";
            case TIMED_OUT: return "TIMED_OUT";
            case INVALID_URI: return "INVALID_URI";
            case IO_EXCEPTION: return "IO_EXCEPTION";
            case INTERNAL_ERROR: return "INTERNAL_ERROR";
            case UNEXPECTED_STATUS_CODE: return "UNEXPECTED_STATUS_CODE";
            default: return "UNKNOWN CODE";
        }
    }

    public String getMessage() {
        return message;
    }

    /**
     * Accepts any int, not only the byte constants above, and keeps it as given.
     */
    public Error(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }
}
