/*
 * Enumerates the four outcomes a dialog can end with, one being cancellation by the user.
 */
package com.ellelin.mobile.api.system.dialog;

public enum DialogResult {
    POSITIVE,
    NEGATIVE,
    NEUTRAL,
    USER_CANCEL
}
