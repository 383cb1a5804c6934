package com.appsflyer.share;

import android.content.Context;

/**
 * Stand-in for the AppsFlyer SDK's ShareInviteHelper: hands out the invite link generator.
 */
public final class ShareInviteHelper {
    private ShareInviteHelper() {
    }

    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator();
    }
}
