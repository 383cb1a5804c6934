/*
 * Sign-in providers; the ordinal is the wire value, so GOOGLE is 1.
 */
package com.ellelin.mobile.api.authentication;

public enum AuthenticationTypes {
    APPLE,
    GOOGLE,
    AMAZON,
    HUAWEI,
    MICROSOFT
}
