package com.ellelin.mobile.api.helpshift;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

/**
 * Receives FcmNotificationsApi's broadcasts for Helpshift: the "TOKEN" extra is registered as the
 * push token, the "MESSAGE" extra (the push data map) is handed to Helpshift as a push.
 * Broadcasts without extras or without those keys are ignored.
 */
public class FcmReceiver extends BroadcastReceiver {

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String token = extras.getString("TOKEN");
            if (token != null)
                AndroidHelpShiftApi.registerPushToken(context, token);
            Serializable message = extras.getSerializable("MESSAGE");
            if (message instanceof Map)
                AndroidHelpShiftApi.handlePush(context, (Map<String, String>) message);
        }
    }
}
