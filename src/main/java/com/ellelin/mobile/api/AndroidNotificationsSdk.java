/*
 * Registers the app for remote push notifications through Firebase Cloud Messaging and lets the
 * receiver of incoming messages be muted. registerForRemoteNotifications first obtains a
 * FirebaseApp with getFirebaseApp and then requests the FCM token. A successful request passes the
 * token to the listener, while a failed task falls back to waiting for a broadcast that carries
 * the token. Muting is forwarded to FirebaseRemoteMessagingService.
 */
package com.ellelin.mobile.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

public class AndroidNotificationsSdk extends AbstractNotificationsSdk {
    private static final Log LOG = AndroidLog.forClass(AndroidNotificationsSdk.class);

    AndroidNotificationsSdk (String configurationJson) {
        super(configurationJson);
    }

    @Override
    public void muteReceiver(boolean muted) {
        FirebaseRemoteMessagingService.muteReceiver(muted);
    }

    @Override
    protected void registerForRemoteNotifications(final RemoteRegistrationListener listener) {
        // A null app ends the request with onFail before any token is requested; an exception from
        // getFirebaseApp is outside the try below and reaches this method's caller.
        FirebaseApp app = getFirebaseApp(context);
        if (app == null) {
            listener.onFail("FirebaseApp is not available");
            return;
        }

        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (task.isSuccessful()) {
                                String tokenId = task.getResult();
                                listener.onSuccess(tokenId);
                            } else {
                                LOG.debug("Fetching FCM registration token failed", task.getException());
                                // Fallback: a one-shot receiver waits for a TOKEN_ID_INTENT_FILTER
                                // broadcast and reads the token from its TOKEN_ID extra; a null or
                                // empty token ends in onFail.
                                final BroadcastReceiver tokenIdReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(android.content.Context context, Intent intent) {
                                        // Unregisters first, so only the first matching broadcast
                                        // reaches the listener.
                                        AndroidNotificationsSdk.this.context.unregisterReceiver(this);
                                        String tokenId = intent.getExtras().getString("TOKEN_ID");
                                        if (tokenId != null && !tokenId.isEmpty()) {
                                            listener.onSuccess(tokenId);
                                        }else{
                                            listener.onFail("FirebaseMessaging Token is null or empty");
                                        }
                                    }
                                };
                                // The overload with an export flag exists from API 33 (Android
                                // 13); RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from
                                // reaching this receiver.
                                if (Build.VERSION.SDK_INT >= 33) {
                                    AndroidNotificationsSdk.this.context.registerReceiver(tokenIdReceiver, new IntentFilter("TOKEN_ID_INTENT_FILTER"), Context.RECEIVER_NOT_EXPORTED);
                                } else {
                                    AndroidNotificationsSdk.this.context.registerReceiver(tokenIdReceiver, new IntentFilter("TOKEN_ID_INTENT_FILTER"));
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // This catches only exceptions thrown while starting the token request; failures
            // inside the task come back through onComplete instead.
            listener.onFail(e.getMessage());
        }
    }

    /**
     * If FirebaseApp.getInstance() throws, FirebaseApp.initializeApp is called with the context
     * instead. An exception there reaches the caller.
     */
    static FirebaseApp getFirebaseApp(Context context) {
        FirebaseApp app = null;
        try {
            app = FirebaseApp.getInstance();
        } catch (Exception e) {
            app = FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context));
        }
        return app;
    }
}
