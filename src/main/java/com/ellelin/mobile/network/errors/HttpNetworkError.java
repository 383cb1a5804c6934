/*
 * HTTP-type network error that stores a status code and empty description.
 */
package com.ellelin.mobile.network.errors;

public class HttpNetworkError extends NetworkError
{
    public int errorCode;

    public HttpNetworkError(int error)
    {
        super (NetworkErrorType.HTTP_ERROR, "");
        errorCode = error;
    }
}
