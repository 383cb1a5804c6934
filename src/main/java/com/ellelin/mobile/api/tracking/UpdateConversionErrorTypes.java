/*
 * Error kinds for a failed conversion update; the bridge sends them as ordinals, so declaration
 * order fixes each code, for example UNSUPPORTED as 1.
 */
package com.ellelin.mobile.api.tracking;

public enum UpdateConversionErrorTypes {
    IMPRESSION_MISSING_REQUIRED_VALUE,
    UNSUPPORTED,
    AD_NETWORK_ID_MISSING,
    MISMATCHED_SOURCE_APP_ID,
    IMPRESSION_NOT_FOUND,
    INVALID_CAMPAIGN_ID,
    INVALID_CONVERSION_VALUE,
    INVALID_SOURCE_APP_ID,
    INVALID_ADVERTISED_APP_ID,
    INVALID_VERSION,
    UNKNOWN,
    IMPRESSION_TOO_SHORT,
}
