package com.ellelin.mobile.network.errors;

public class NetworkError
{
    // report error to a user with text:
    public String errorDescription;

    // report type of error to scripts
    public NetworkErrorType type;

    /**
     * Neither argument is checked, so type and description may be null.
     */
    public NetworkError(NetworkErrorType errorType, String errorString)
    {
        type = errorType;
        errorDescription = errorString;
    }
}
