/*
 * Credential states, sent to native code by ordinal; for example, REVOKED is 2.
 */
package com.ellelin.mobile.api.authentication;

public enum CredentialState {
    AUTHORIZED,
    NOT_AUTHORIZED,
    REVOKED,
    TRANSFERRED
}
