/*
 * Turns a point in time, given in epoch milliseconds, into text.
 */
package com.ellelin.mobile.utils.time;

public interface SimpleDateFormatProtocol {
    String format(long date);
}
