/*
 * Caches whether a connected network is active and notifies registered listeners whenever a
 * connectivity broadcast is received. The constructor seeds the flag from the active network. Each
 * onReceive call reads the state again and passes the new value to every listener, whether or not
 * it changed.
 */
package com.ellelin.mobile.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BaseBundle;

import androidx.annotation.NonNull;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.network.NetworkStateListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NetworkStateBroadcastReceiver extends BroadcastReceiver {
    /**
     * Copy-on-write set: iteration walks a snapshot, so listeners may be added or removed during a
     * notification. Adding the same listener twice has no effect.
     */
    @NonNull private final Set<NetworkStateListener> networkStateListeners = new CopyOnWriteArraySet<>();

    @NonNull
    private final ConnectivityManager connectivityManager;

    @NonNull
    private final AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);

    public NetworkStateBroadcastReceiver(@NonNull BaseActivity activity) {
        connectivityManager = (ConnectivityManager) activity.getSystemService((Context.CONNECTIVITY_SERVICE));
        // getActiveNetworkInfo returns null when no network is active, and that counts as
        // unavailable.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        isNetworkAvailable.set(networkInfo != null && networkInfo.isConnected());
    }

    private void debugIntent(Intent intent) {
        AndroidNetworkApi.LOG.info("action: {}", new Object[]{intent.getAction()});
        BaseBundle extras = intent.getExtras();
        if (extras == null) {
            AndroidNetworkApi.LOG.info("no extras");
            return;
        }
        for (String key: extras.keySet()) {
            AndroidNetworkApi.LOG.info("key [{}]: {}", new Object[]{key, extras.get(key)});
        }
    }

    public void addNetworkStateListener(NetworkStateListener listener) {
        networkStateListeners.add(listener);
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable.get();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The intent's contents are ignored; the state always comes from ConnectivityManager.
        isNetworkAvailable.set(networkInfo != null && networkInfo.isConnected());

        for (NetworkStateListener listener : networkStateListeners) {
            listener.onConnectivityStatusChanged(isNetworkAvailable.get());
        }
    }

    public void removeNetworkStateListener(NetworkStateListener networkStateListener) {
        networkStateListeners.remove(networkStateListener);
    }
}
