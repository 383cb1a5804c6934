/*
 * Three permission states whose string form is their name, the value NotificationsApi stores and
 * matches.
 */
package com.ellelin.mobile.api;

public enum  NotificationsPermissionState {
    UNKNOWN("UNKNOWN"),
    ALLOWED("ALLOWED"),
    DENIED("DENIED");

    public final String type;

    private NotificationsPermissionState(String s) {
        type = s;
    }

    public String toString() {
        return this.type;
    }
}
