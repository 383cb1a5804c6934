package com.ellelin.mobile.api.billing;

/**
 * Listener for various operations' completion events.
 */
public interface OperationListener {

    /**
     * Called when release capture token operations completes. It may complete successfully or with
     * failure. Nevertheless, this is not the source of errors.
     */
    void onFinished();
}
