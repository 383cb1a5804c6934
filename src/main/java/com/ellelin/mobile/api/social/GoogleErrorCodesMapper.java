/*
 * Turns failures from Google Play Services calls into GameServiceError values. An ApiException is
 * mapped by its status code, while any other exception, or a status code without a case, becomes
 * UNKNOWN. The public map is the entry point; the int overload is private and reached only through
 * it.
 */
package com.ellelin.mobile.api.social;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;

final class GoogleErrorCodesMapper {
    /**
     * NonNull is only an annotation: a null argument fails the instanceof test and returns
     * UNKNOWN.
     */
    public GameServiceError map(@NonNull Exception exception) {
        if (exception instanceof ApiException) {
            return map(((ApiException) exception).getStatusCode());
        }
        return GameServiceError.UNKNOWN;
    }

    // Maps Google Play Services api status codes
    private GameServiceError map(int code) {
        // Each listed code maps to exactly one constant, and gaps such as 9, 11 to 13 and 18 fall
        // to the default. Example: status code 7 returns NETWORK_ERROR, while 9 returns UNKNOWN.
        switch (code) {
            case 2:
                return GameServiceError.SERVICE_VERSION_UPDATE_REQUIRED;

            case 3:
                return GameServiceError.SERVICE_DISABLED;

            case 4:
                return GameServiceError.SIGN_IN_REQUIRED;

            case 5:
                return GameServiceError.INVALID_ACCOUNT;

            case 6:
                return GameServiceError.RESOLUTION_REQUIRED;

            case 7:
                return GameServiceError.NETWORK_ERROR;

            case 8:
                return GameServiceError.INTERNAL_ERROR;

            case 10:
                return GameServiceError.DEVELOPER_ERROR;

            case 14:
                return GameServiceError.INTERRUPTED;

            case 15:
                return GameServiceError.CONNECTION_TIMEOUT;

            case 16:
                return GameServiceError.CANCELLED;

            case 17:
                return GameServiceError.API_NOT_CONNECTED;

            case 19:
                return GameServiceError.REMOTE_EXCEPTION;

            case 20:
                return GameServiceError.CONNECTION_SUSPENDED_DURING_CALL;

            case 21:
                return GameServiceError.RECONNECTION_TIMED_OUT_DURING_UPDATE;

            case 22:
                return GameServiceError.RECONNECTION_TIMED_OUT;

            default:
                return GameServiceError.UNKNOWN;
        }
    }
}
