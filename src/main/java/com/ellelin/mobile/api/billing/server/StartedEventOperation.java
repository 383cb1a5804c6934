/*
 * Names which started-payment action a StartedEventListener callback refers to: adding or
 * removing.
 */
package com.ellelin.mobile.api.billing.server;

/**
 * @hide
 */
public enum StartedEventOperation {
    ADD,
    REMOVE
}
