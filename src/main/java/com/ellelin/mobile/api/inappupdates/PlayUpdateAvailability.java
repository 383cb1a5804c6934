package com.ellelin.mobile.api.inappupdates;

/**
 * Printed by name in PlayAppUpdateInfo.toString.
 */
public enum PlayUpdateAvailability {
    UNKNOWN,

    /**
     * There is no update available.
     */
    UPDATE_NOT_AVAILABLE,

    /**
     * An update is available.
     */
    UPDATE_AVAILABLE,

    /**
     * There is currently an update in progress.
     */
    UPDATE_IN_PROGRESS
}
