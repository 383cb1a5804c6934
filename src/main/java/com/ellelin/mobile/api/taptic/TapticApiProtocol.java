package com.ellelin.mobile.api.taptic;

/**
 * An interface that defines methods for Taptic feedback on devices, allowing the application to provide haptic feedback to the user.
 */
public interface TapticApiProtocol {
    /**
     * Performs a taptic feedback indicating a selection action.
     */
    void selection();

    /**
     * Performs a light taptic feedback.
     */
    void light();

    /**
     * Performs a medium taptic feedback.
     */
    void medium();

    /**
     * Performs a heavy taptic feedback.
     */
    void heavy();

    /**
     * Performs a taptic feedback indicating success.
     */
    void success();

    /**
     * Performs a taptic feedback indicating a warning.
     */
    void warning();

    /**
     * Performs a taptic feedback indicating an error.
     */
    void error();
}
