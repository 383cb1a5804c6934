// Stand-in for the Tapjoy SDK: the user segments Tapjoy.setUserSegment takes.
package com.tapjoy;

public enum TJSegment {
    NON_PAYER, PAYER, VIP, UNKNOWN
}
