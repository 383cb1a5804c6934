/*
 * Lists failure reasons passed to onFail. Native code receives them by ordinal, so reordering or
 * inserting constants changes the numbers it sees.
 */
package com.ellelin.mobile.api.authentication;

public enum AuthError {
    SIGN_IN_CANCELED,
    SIGN_IN_FAILED,
    SIGN_IN_INVALID_RESPONSE,
    SIGN_IN_NOT_HANDLED,
    SIGN_IN_UNKNOWN,
    PLATFORM_NOT_SUPPORT_OPERATION,
    NOT_INITIALIZED,
    REVOKE_ACCESS_FAILED,
    SIGN_OUT_FAILED,
    NETWORK_ERROR,
    SIGN_IN_REQUIRED,
    INVALID_ACCOUNT,
    INTERNAL_ERROR,
    SIGN_IN_CURRENTLY_IN_PROGRESS,
    SIGN_IN_CODE_KEYCHAIN,
    SIGN_IN_NO_AUTH_IN_KEYCHAIN,
    SIGN_IN_CODE_EMM,
    SIGN_IN_CODE_SCOPES_ALREADY_GRANTED,
    SIGN_IN_CODE_MISMATCH_WITH_CURRENT_USER,
    DISABLED_DUE_USER_AGE_GROUP
}
