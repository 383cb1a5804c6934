/*
 * Reports the outcome of SDK initialization as either success or a named error with a message.
 */
package com.ellelin.mobile.api.facebook;

public interface InitListener {

    void onError(String errorName, String message);

    void onSuccess();

    /**
     * A no-op listener for callers that need no init result.
     */
    InitListener DEFAULT = new InitListener() {
        @Override
        public void onError(String errorName, String message) {}
        @Override
        public void onSuccess() {}
    };
}
