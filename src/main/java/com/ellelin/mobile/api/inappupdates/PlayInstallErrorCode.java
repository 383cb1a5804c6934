/*
 * Error codes carried by PlayInstallState; NO_ERROR stands for no error, the others for failure
 * kinds.
 */
package com.ellelin.mobile.api.inappupdates;

public enum PlayInstallErrorCode {
    ERROR_API_NOT_AVAILABLE,
    ERROR_APP_NOT_OWNED,
    ERROR_DOWNLOAD_NOT_PRESENT,
    ERROR_INSTALL_NOT_ALLOWED,
    ERROR_INSTALL_UNAVAILABLE,
    ERROR_INTERNAL_ERROR,
    ERROR_INVALID_REQUEST,
    ERROR_PLAY_STORE_NOT_FOUND,
    ERROR_UNKNOWN,
    NO_ERROR;
}
