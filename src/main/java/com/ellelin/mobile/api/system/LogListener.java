/*
 * Callback for a log request, reporting either a success message or an error message.
 */
package com.ellelin.mobile.api.system;

public interface LogListener {
    void onSuccess(String message);
    void onError(String message);
}
