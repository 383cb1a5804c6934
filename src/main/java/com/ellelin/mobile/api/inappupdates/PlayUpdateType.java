/*
 * Update flow kinds; PlayAppUpdateInfo reports whether FLEXIBLE or IMMEDIATE is allowed.
 */
package com.ellelin.mobile.api.inappupdates;

public enum PlayUpdateType {
    UNKNOWN,
    FLEXIBLE,
    IMMEDIATE
}
