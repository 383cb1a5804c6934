/*
 * Reports an update as either success or an error type with a description; the bridge forwards
 * both to native code.
 */
package com.ellelin.mobile.api.tracking;

public interface UpdateConversionCompletionHandler {
    void onFailure(UpdateConversionErrorTypes error, String description);
    void onSuccess();
}
