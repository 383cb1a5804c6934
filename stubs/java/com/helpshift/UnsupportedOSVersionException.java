package com.helpshift;

/**
 * Stand-in for the Helpshift SDK's UnsupportedOSVersionException.
 */
public class UnsupportedOSVersionException extends Exception {
    public UnsupportedOSVersionException(String message) {
        super(message);
    }
}
