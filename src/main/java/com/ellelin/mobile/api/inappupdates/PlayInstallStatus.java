package com.ellelin.mobile.api.inappupdates;

/**
 * Constants are printed by name in the toString methods of the info and state classes, so renaming
 * one changes that output.
 */
public enum PlayInstallStatus {

    UNKNOWN,

    /**
     * When the download is waiting to start.
     */
    PENDING,

    /**
     * State when the update is being downloaded
     */
    DOWNLOADING,

    /**
     * When the update is downloaded
     */
    DOWNLOADED,

    /**
     * When the update is being installed
     */
    INSTALLING,

    /**
     * When the update is completed
     */
    INSTALLED,

    /**
     * When there is an update failure
     */
    FAILED,

    /**
     * When there is an update cancellation
     */
    CANCELED
}
