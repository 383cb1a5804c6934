/*
 * Callback contract for SDK initialisation; DEFAULT is a listener that ignores both outcomes.
 */
package com.ellelin.mobile.api;

public interface InitListener {

    void onError(String code, String message);

    void onSuccess();

    InitListener DEFAULT = new InitListener() {
        @Override
        public void onError(String code, String message) {

        }

        @Override
        public void onSuccess() {

        }
    };
}
