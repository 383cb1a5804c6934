package com.ellelin.mobile.api.network;

/**
 * HTTP request Method type
 */
public enum HttpMethodType {
    /**
     * Only GET and POST exist, so no other method can be set on a request.
     */
    GET,
    POST
}
