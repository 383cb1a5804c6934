/*
 * Offerwall user segments: VIP, payer, non-payer, or unknown.
 */
package com.ellelin.mobile.api.advertising.offerwall;

public enum OfferwallUserSegment {
    VIP,
    PAYER,
    NON_PAYER,
    UNKNOWN
}
