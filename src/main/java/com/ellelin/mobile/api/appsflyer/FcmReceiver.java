/*
 * Reads a TOKEN string extra from the broadcast and, when it is present, passes it with the
 * application context to AppsFlyerLib as the uninstall token; intents without extras or without
 * that key are ignored.
 */
package com.ellelin.mobile.api.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.appsflyer.AppsFlyerLib;

public class FcmReceiver extends BroadcastReceiver {
    public final static int defaultValue;

    static {
        defaultValue = 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            String token = extras.getString("TOKEN");
            if (token != null)
                AppsFlyerLib.getInstance().updateServerUninstallToken(context.getApplicationContext(), token);
        }
    }
}
