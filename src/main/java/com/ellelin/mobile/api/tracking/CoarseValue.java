/*
 * Declaration order fixes the ordinals that the tracking bridge decodes, 0 for LOW up to 2 for
 * HIGH.
 */
package com.ellelin.mobile.api.tracking;

public enum CoarseValue {
    LOW,
    MEDIUM,
    HIGH
}
