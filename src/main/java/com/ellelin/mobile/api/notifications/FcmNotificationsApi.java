/*
 * Obtains a Firebase Cloud Messaging registration token and forwards tokens and message data to
 * receiver classes that are looked up by name at runtime. registerForRemoteNotifications wraps the
 * caller's listener so that every successful token is first broadcast through
 * sendTokenToHelpShift. It then asks FirebaseMessaging for the token. If that task fails, it
 * registers a one-shot receiver that waits for the in-package token broadcast sent by
 * FirebaseRemoteMessagingService.onNewToken. The static helpers are shared with that service, and
 * muting is delegated to the service's static flag, so it acts on the whole process rather than on
 * this object.
 */
package com.ellelin.mobile.api.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class FcmNotificationsApi extends AbstractNotificationsApi {
    private final static Log LOG = AndroidLog.forClass(FcmNotificationsApi.class);

    public FcmNotificationsApi(final String activityClassName) {
        super(activityClassName);
    }

    /**
     * Sets the static flag in FirebaseRemoteMessagingService. While it is true, onMessageReceived
     * drops every message that was not claimed by sendDataToHelpShift or by the uninstall-tracking
     * check.
     */
    @Override
    public void muteReceiver(final boolean muted) {
        FirebaseRemoteMessagingService.muteReceiver(muted);
    }

    @Override
    protected void registerForRemoteNotifications(final RemoteRegistrationListener listener) {
        // Local copy of the inherited context; the fallback receiver unregisters itself through
        // this object.
        final Context appContext = context;
        // Every path below reports through this wrapper, so a token is always broadcast to the
        // helpshift receiver before the caller's onSuccess runs, whichever route produced it.
        // Failures pass through unchanged.
        final RemoteRegistrationListener innerListener = new RemoteRegistrationListener() {
            @Override
            public void onFail(NotificationsError error, String message) {
                listener.onFail(error, message);
            }

            @Override
            public void onSuccess(String registrationId) {
                sendTokenToHelpShift(context, registrationId);
                listener.onSuccess(registrationId);
            }
        };

        // getFirebaseApp may initialise Firebase from resources. If no app results, the caller
        // gets REGISTRATION_ERROR and no token is requested.
        if (getFirebaseApp(appContext) == null) {
            innerListener.onFail(NotificationsError.REGISTRATION_ERROR, "FirebaseApp is not available");
            return;
        }

        // The try covers only the synchronous getInstance/getToken calls; exceptions thrown later
        // inside onComplete are not caught here.
        try {
            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                LOG.debug("Fetching FCM registration token failed", task.getException());
                                // Fall back to waiting for the token broadcast sent from onNewToken
                                BroadcastReceiver receiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // Answers this registration once; a later token does
                                        // not answer it again.
                                        appContext.unregisterReceiver(this);
                                        // The token arrives under TOKEN_ID, the extra that
                                        // onNewToken puts on its broadcast.
                                        String token = intent.getExtras().getString(AndroidNotificationsConsts.TOKEN_ID);
                                        if (token == null || token.isEmpty()) {
                                            innerListener.onFail(NotificationsError.REGISTRATION_ERROR, "FirebaseMessaging Token is null or empty");
                                        } else {
                                            innerListener.onSuccess(token);
                                        }
                                    }
                                };

                                // From API level 33 (TIRAMISU), RECEIVER_NOT_EXPORTED keeps
                                // broadcasts from other apps away from this receiver; the token
                                // broadcast is package-scoped, so it still arrives.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                    context.registerReceiver(receiver, new IntentFilter(AndroidNotificationsConsts.TOKEN_ID_INTENT_FILTER), Context.RECEIVER_NOT_EXPORTED);
                                else
                                    context.registerReceiver(receiver, new IntentFilter(AndroidNotificationsConsts.TOKEN_ID_INTENT_FILTER));
                            } else {
                                // Token taken directly from the successful task; it goes through
                                // innerListener like the fallback token.
                                String token = task.getResult();
                                innerListener.onSuccess(token);
                            }
                        }
                    });
        } catch (Exception ex) {
            innerListener.onFail(NotificationsError.REGISTRATION_ERROR, ex.getMessage());
        }
    }

    /**
     * FirebaseApp.getInstance throws when no default app exists. Any exception here leads to an
     * attempt to initialise one from the options in the app's resources. Used by both registration
     * and onNewToken.
     */
    static FirebaseApp getFirebaseApp(final Context context) {
        try {
            return FirebaseApp.getInstance();
        } catch (Exception ex) {
            return FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context));
        }
    }

    /**
     * Returns true only when data has origin equal to "helpshift" and the broadcast was sent. For
     * example, {origin: "helpshift"} gives true, while {origin: "other"} or a missing origin gives
     * false, and the caller then handles the message itself. The map is copied into a HashMap,
     * which is Serializable, so the cast for putSerializable holds.
     */
    static boolean sendDataToHelpShift(final Context appContext, Map<String, String> data) {
        String origin = data.get("origin");
        if (origin != null && origin.equals("helpshift")) {
            try {
                Map<String, String> duplicated = new HashMap<>(data);
                // Explicit intent to a class resolved by name. If the class is absent,
                // Class.forName throws ClassNotFoundException and the method falls through to
                // false.
                Intent intent = new Intent(appContext.getApplicationContext(), Class.forName("com.ellelin.mobile.api.helpshift.FcmReceiver"));
                Bundle bundle = new Bundle();
                bundle.putSerializable("MESSAGE", (Serializable) duplicated);
                intent.putExtras(bundle);
                appContext.sendBroadcast(intent);

                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Broadcasts the token under "TOKEN" to the appsflyer FcmReceiver class. A missing class only
     * prints a stack trace; nothing is sent and the caller is not told.
     */
    static void sendTokenToAppsFlyer(final Context appContext, String newToken) {
        try {
            Intent intent = new Intent(appContext.getApplicationContext(), Class.forName("com.ellelin.mobile.api.appsflyer.FcmReceiver"));
            Bundle bundle = new Bundle();
            bundle.putString("TOKEN", newToken);
            intent.putExtras(bundle);
            appContext.sendBroadcast(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendTokenToAppsFlyer but targets the helpshift receiver. Called on every
     * registration success and on every token refresh.
     */
    static void sendTokenToHelpShift(final Context appContext, String newToken) {
        try {
            Intent intent = new Intent(appContext.getApplicationContext(), Class.forName("com.ellelin.mobile.api.helpshift.FcmReceiver"));
            Bundle bundle = new Bundle();
            bundle.putString("TOKEN", newToken);
            intent.putExtras(bundle);
            appContext.sendBroadcast(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


}
