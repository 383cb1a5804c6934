package com.ellelin.mobile.api.io.fs;

/**
 * Defines the priority of the paths to be added to the internal list.
 */
public enum PathPriority {
    /**
     * Names say where a path goes in the list: at the front or at the end.
     */
    PREPEND,
    APPEND,
}
