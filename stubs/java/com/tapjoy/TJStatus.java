// Stand-in for the Tapjoy SDK: a privacy flag's value, UNKNOWN until it is set.
package com.tapjoy;

public enum TJStatus {
    FALSE, TRUE, UNKNOWN
}
