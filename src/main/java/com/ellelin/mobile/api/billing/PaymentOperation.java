/*
 * Stage of a payment flow that a PaymentListener callback refers to.
 */
package com.ellelin.mobile.api.billing;

public enum PaymentOperation {
    PURCHASE,
    VALIDATION,
    COMPLETE
}
