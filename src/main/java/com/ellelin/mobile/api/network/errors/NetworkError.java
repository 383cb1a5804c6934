/*
 * Describes a failed network request by its type and description, plus a numeric code for HTTP
 * failures.
 */
package com.ellelin.mobile.api.network.errors;

public class NetworkError {

    private int errorCode;
    public String errorDescription;
    public NetworkErrorType type;

    /**
     * Leaves the type and description null and the code 0.
     */
    public NetworkError() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public NetworkErrorType getType() {
        return type;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setType(NetworkErrorType type) {
        this.type = type;
    }

    public NetworkError(NetworkErrorType type, String description) {
        this.type = type;
        this.errorDescription = description;
    }

    /**
     * Used for HTTP failures: it sets the type to HTTP_ERROR with an empty description, then
     * stores the given code, for example 404.
     */
    public NetworkError(int errorCode) {
        this(NetworkErrorType.HTTP_ERROR, "");
        this.errorCode = errorCode;
    }
}
