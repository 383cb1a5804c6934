/*
 * Selects an iOS sign-in mode; the Android implementation ignores it.
 */
package com.ellelin.mobile.api.social;

public enum IosAuthType {
    OLD_DEPRECATED, NEW_DEFAULT

}
