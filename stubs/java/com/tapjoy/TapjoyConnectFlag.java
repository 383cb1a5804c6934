// Stand-in for the Tapjoy SDK: the key of the user id among the flags given to Tapjoy.connect.
package com.tapjoy;

public final class TapjoyConnectFlag {
    public static final String USER_ID = "user_id";

    private TapjoyConnectFlag() {
    }
}
