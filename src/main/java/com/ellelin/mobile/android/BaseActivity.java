/*
 * Base activity that, at construction and so before onCreate, points AndroidModules at itself with
 * network configs and initializes the platform apis. It keeps immersive mode with hidden system
 * bars on create and whenever window focus returns. Permission results and new intents are fanned
 * out to listeners registered on it.
 */
package com.ellelin.mobile.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ellelin.mobile.android.network.AndroidNetworkApi;
import com.ellelin.mobile.api.interaction.AndroidUserInteractionApi;
import com.ellelin.mobile.api.logging.AndroidLoggingApi;
import com.ellelin.mobile.api.network.Configuration;
import com.ellelin.mobile.api.storage.AndroidStorageApi;
import com.ellelin.mobile.api.taptic.AndroidTapticApi;
import com.ellelin.mobile.api.tracking.AndroidTrackingApi;
import com.ellelin.mobile.utils.time.AndroidSimpleDateFormat;
import com.ellelin.mobile.utils.time.AndroidTimeZoneInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseActivity extends AppCompatActivity {

    /**
     * Copy-on-write lists let a listener add or remove listeners while a callback loop runs over
     * them.
     */
    protected final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    protected final List<NewIntentListener> newIntentListeners = new CopyOnWriteArrayList<>();

    public BaseActivity() {
        // Each new instance passes itself to AndroidModules.init; a different instance there drops
        // the cached network api so the next one is built on this activity.
        AndroidModules.init(this, createDownloaderConfig(), createRequestExecutorConfig());
        AndroidNetworkApi.initialize();
        AndroidLoggingApi.initialize(BuildConfig.logging);
        AndroidSimpleDateFormat.initialize();
        AndroidTimeZoneInfo.initialize();
        AndroidStorageApi.initialize(this);
        AndroidTapticApi.initialize(this);
        AndroidTrackingApi.initialize();
        AndroidUserInteractionApi.initialize(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setImmersiveStickyWithHiddenSystemBars(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.setImmersiveStickyWithHiddenSystemBars(this);
        }
    }

    public void addListener(ActivityLifecycleListener activityLifecycleListener) {
        listeners.add(activityLifecycleListener);
    }

    public void removeListener(ActivityLifecycleListener activityLifecycleListener) {
        listeners.remove(activityLifecycleListener);
    }

    public void addNewIntentListener(NewIntentListener newIntentListener) {
        newIntentListeners.add(newIntentListener);
    }

    public void removeNewIntentListener(NewIntentListener newIntentListener) {
        newIntentListeners.remove(newIntentListener);
    }

    /**
     * Downloads retry on connection failure, while request executor calls do not; subclasses can
     * override either config.
     */
    protected Configuration createDownloaderConfig() {
        return new Configuration.Builder()
                .retryOnConnectionFailure()
                .secure()
                .build();
    }

    protected Configuration createRequestExecutorConfig() {
        return new Configuration.Builder()
                .secure()
                .build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean processed = false;
        // Every listener is called even after one returns true; super handles the result only when
        // none did.
        for (ActivityLifecycleListener listener : listeners) {
            boolean value = listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (!processed && value) {
                processed = true;
            }
        }

        if (!processed) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (NewIntentListener listener : newIntentListeners) {
            listener.onNewIntent(intent);
        }
        // setIntent runs after the listeners, so a listener calling getIntent still sees the
        // previous intent.
        setIntent(intent);
    }
}
