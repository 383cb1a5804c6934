/*
 * Categories a NetworkError uses to report its kind of failure.
 */
package com.ellelin.mobile.network.errors;

public enum NetworkErrorType
{
    HOST_NOT_FOUND,
    SOCKET_ERROR,
    SSL_ERROR,
    HTTP_ERROR,
    TIME_OUT,
    CONNECTION_LOST,
    UNSPECIFIED_ERROR,
}
