/*
 * Kinds of network failure a NetworkError can carry; the code-only NetworkError constructor always
 * uses HTTP_ERROR.
 */
package com.ellelin.mobile.api.network.errors;

public enum NetworkErrorType {
    HOST_NOT_FOUND,
    SOCKET_ERROR,
    SSL_SECURE_CONNECTION_FAILED,
    SSL_CLOSED_NO_NOTIFY,
    SSL_ERROR,
    SSL_CERTIFICATE_LIFETIME_ERROR,
    HTTP_ERROR,
    TIME_OUT,
    CONNECTION_LOST,
    UNSPECIFIED_ERROR
}
