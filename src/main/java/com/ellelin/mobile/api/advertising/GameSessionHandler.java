/*
 * The single check the ad code uses to decide whether ad results are still delivered.
 */
package com.ellelin.mobile.api.advertising;

public interface GameSessionHandler {
    boolean isGameSessionValid();
}
