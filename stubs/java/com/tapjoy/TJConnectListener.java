// Stand-in for the Tapjoy SDK: the outcome of Tapjoy.connect.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectWarning(int code, String message);

    void onConnectFailure();
}
