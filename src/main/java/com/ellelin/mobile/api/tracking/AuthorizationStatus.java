/*
 * Declaration order fixes the ordinals that the tracking bridge sends, so NOT_DETERMINED is sent
 * as 3.
 */
package com.ellelin.mobile.api.tracking;

public enum AuthorizationStatus {
    RESTRICTED,
    DENIED,
    AUTHORIZED,
    NOT_DETERMINED
}
