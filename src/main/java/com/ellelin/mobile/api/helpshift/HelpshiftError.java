/*
 * Error kinds reported to delegates. They are sent to native code by ordinal, so their declaration
 * order is part of the encoding.
 */
package com.ellelin.mobile.api.helpshift;

public enum HelpshiftError {
    UNREAD_MESSAGE_COUNT_EVENT_DATA_NULL,
    CONVERSATION_STATUS_EVENT_DATA_NULL,
    CONVERSATION_START_EVENT_DATA_NULL,
    MESSAGE_ADD_EVENT_DATA_NULL,
    CSAT_SUBMIT_EVENT_DATA_NULL,
    AUTH_FAILED_TOKEN_NOT_PROVIDED,
    AUTH_FAILED_INVALID_TOKEN,
    AUTH_FAILED_UNKNOWN,
}
