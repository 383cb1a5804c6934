package com.ellelin.mobile.utils.input;

/**
 * Receives the text typed with the soft keyboard.
 */
public interface InputListener {
    void onFinished(String text);

    void onTextChanged(String text);
}
