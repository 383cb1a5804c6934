/*
 * Wraps the Play Core in-app update manager for one activity: requestAppUpdateInfo fetches and
 * caches update info, and startUpdate uses that cached info to launch a flexible or immediate
 * flow, then clears it so each start needs a fresh request. The chosen flow type is kept in
 * private shared preferences because three places read it back: install-state callbacks, the
 * resume check on activity creation and the type reported by requestAppUpdateInfo. Activity
 * results for the two request codes become user-action callbacks on the rendering thread, and Play
 * install states are mapped and passed to every registered install-state listener.
 */
package com.ellelin.mobile.api.inappupdates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.CompactActivityLifecycleListener;
import com.ellelin.mobile.utils.RenderingThreadExecutor;

import java.util.HashSet;
import java.util.Set;

/**
 * {@link InAppUpdatesProtocolApi} implementation for Android platform
 */
public final class AndroidInAppUpdatesSdk implements InAppUpdatesProtocolApi {

    /**
     * Distinct request codes let handleOnActivityResult tell a flexible flow's result from an
     * immediate one's.
     */
    private static final int REQUEST_CODE_FLEXIBLE_UPDATE = 900002;
    private static final int REQUEST_CODE_IMMEDIATE_UPDATE = 900003;

    /**
     * The stored value is 0 after a flexible start and 1 after an immediate start; -1 is read back
     * when nothing was saved yet.
     */
    private static final String KEY_APP_UPDATE_TYPE = "app_update_type";
    private static final String SHARED_PREFS_NAME = "in_app_updates_fw";

    private final AppUpdateManager appUpdateManager;

    private final BaseActivity activity;
    private final SharedPreferences sharedPreferences;
    private final Mapper mapper = new Mapper();

    /**
     * Set by a successful requestAppUpdateInfo and reset to null after each startUpdate attempt;
     * while null, startUpdate only asks the caller to request info.
     */
    private AppUpdateInfo appUpdateInfo = null;

    /**
     * Hash sets ignore a second registration of the same listener and notify in no fixed order.
     */
    private final Set<UserActionsListener> userActionsListeners = new HashSet<>();
    private final Set<InstallStateListener> installStateListeners = new HashSet<>();

    /**
     * Runs user-action callbacks and both outcomes of requestAppUpdateInfo.
     */
    private final RenderingThreadExecutor glThreadExecutor = new RenderingThreadExecutor();

    AndroidInAppUpdatesSdk(BaseActivity activity) {
        this.activity = activity;
        this.sharedPreferences = activity.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        this.appUpdateManager = AppUpdateManagerFactory.create(activity);

        appUpdateManager.registerListener(new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                // The stored flow type goes to the mapper with each state, so listeners can tell
                // which flow the state belongs to.
                PlayInstallState playInstallState = mapper.map(state, getAppUpdateTypeFromStorage());

                for (InstallStateListener installStateListener : installStateListeners) {
                    installStateListener.onStateUpdated(playInstallState);
                }
            }
        });

        // The resume check runs on activity creation, and update-flow results reach
        // handleOnActivityResult.
        activity.addListener(new CompactActivityLifecycleListener() {
            @Override
            public void onCreate() {
                super.onCreate();

                handleOnActivityCreated();
            }

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                return handleOnActivityResult(requestCode, resultCode);
            }
        });
    }

    private int getAppUpdateTypeFromStorage() {
        return sharedPreferences.getInt(KEY_APP_UPDATE_TYPE, -1);
    }

    private void handleOnActivityCreated() {
        // Resume an update in progress unless it was started as a flexible one
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // A missing stored type (-1) also passes, so availability 3 with nothing saved
            // restarts the flow as immediate; only a stored 0 skips it.
            if (appUpdateInfo.updateAvailability() == 3 && getAppUpdateTypeFromStorage() != 0) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            1,
                            activity,
                            REQUEST_CODE_IMMEDIATE_UPDATE);

                } catch (IntentSender.SendIntentException e) {
                    // The failure is only logged; no listener hears about it.
                    AndroidLog.forClass(AndroidInAppUpdatesSdk.class).debug("Failed to start Immediate update after Activity creation");
                }
            }
        });
    }

    private boolean handleOnActivityResult(int requestCode, int resultCode) {
        // Only the two codes this class issues are claimed; any other request code returns false
        // and schedules nothing.
        boolean isConsumed = requestCode == REQUEST_CODE_FLEXIBLE_UPDATE
                || requestCode == REQUEST_CODE_IMMEDIATE_UPDATE;

        if (isConsumed) {

            // Listeners are notified on the rendering thread
            glThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    handleUserActions(requestCode, resultCode);
                }
            });
        }
        return isConsumed;
    }

    private void handleUserActions(int requestCode, int resultCode) {
        // A result code other than RESULT_OK, RESULT_CANCELED or 1 notifies no listener.
        if (requestCode == REQUEST_CODE_FLEXIBLE_UPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                for (UserActionsListener userActionsListener : userActionsListeners) {
                    userActionsListener.onUserAcceptedToInstallFlexibleUpdate();
                }
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                for (UserActionsListener userActionsListener : userActionsListeners) {
                    userActionsListener.onUserDeclinedToInstallFlexibleUpdate();
                }
            }

            // 1: in-app update failed
            if (resultCode == 1) {
                for (UserActionsListener userActionsListener : userActionsListeners) {
                    userActionsListener.onFailureFlexibleUpdate();
                }
            }
        }

        if (requestCode == REQUEST_CODE_IMMEDIATE_UPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                for (UserActionsListener userActionsListener : userActionsListeners) {
                    userActionsListener.onUserAcceptedToInstallImmediateUpdate();
                }
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                for (UserActionsListener userActionsListener : userActionsListeners) {
                    userActionsListener.onUserDeclinedToInstallImmediateUpdate();
                }
            }

            // 1: in-app update failed
            if (resultCode == 1) {
                for (UserActionsListener userActionsListener : userActionsListeners) {
                    userActionsListener.onFailureImmediateUpdate();
                }
            }
        }
    }

    private void saveAppUpdateTypeToStorage(int type) {
        // apply() writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        sharedPreferences.edit().putInt(KEY_APP_UPDATE_TYPE, type).apply();
    }

    @Override
    public void installFlexibleUpdate() {
        appUpdateManager.completeUpdate();
    }

    @Override
    public boolean isFeatureSupported() {
        // Supported from API level 21 (Lollipop) up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void registerInstallStateListener(InstallStateListener listener) {
        installStateListeners.add(listener);
    }

    @Override
    public void registerUserActionsListener(UserActionsListener listener) {
        userActionsListeners.add(listener);
    }

    @Override
    public void requestAppUpdateInfo(RequestAppUpdateInfoListener listener) {

        // This listener is added with the rendering-thread executor, so it runs through
        // glThreadExecutor, like the success path.
        OnFailureListener onFailureListener = e -> listener.onFailure(e.getMessage());

        OnSuccessListener<AppUpdateInfo> onSuccessListener = (appUpdateInfo) -> {
            // Replaces any older cached info for the next startUpdate.
            this.appUpdateInfo = appUpdateInfo;

            PlayUpdateType type;

            // Example: availability 3 with stored 0 gives FLEXIBLE, availability 3 with stored 1
            // or -1 gives IMMEDIATE, and any other availability gives UNKNOWN whatever is stored.
            boolean updateInProgress = appUpdateInfo.updateAvailability() == 3;
            boolean flexibleUpdate = getAppUpdateTypeFromStorage() == 0;

            if (updateInProgress && flexibleUpdate) {
                type = PlayUpdateType.FLEXIBLE;
            } else if (updateInProgress) {
                type = PlayUpdateType.IMMEDIATE;
            } else {
                type = PlayUpdateType.UNKNOWN;
            }

            listener.onSuccess(mapper.map(appUpdateInfo, type));
        };

        appUpdateManager.getAppUpdateInfo()
                .addOnFailureListener(glThreadExecutor, onFailureListener)
                .addOnSuccessListener(glThreadExecutor, onSuccessListener);
    }

    @Override
    public void startUpdate(PlayUpdateType playUpdateType, StartUpdateListener updateListener) {
        // The requested type is passed back so the caller can retry after requestAppUpdateInfo
        // succeeds.
        if (appUpdateInfo == null) {
            updateListener.onNeedToRequestAppUpdateInfo(playUpdateType);
            return;
        }

        // These checks run before storage is touched, so a disallowed type leaves the cached info
        // and the stored type unchanged.
        if (playUpdateType == PlayUpdateType.FLEXIBLE && !appUpdateInfo.isUpdateTypeAllowed(0)) {
            updateListener.onPlayUpdateTypeIsNotAllowed(playUpdateType);
            return;
        }

        if (playUpdateType == PlayUpdateType.IMMEDIATE && !appUpdateInfo.isUpdateTypeAllowed(1)) {
            updateListener.onPlayUpdateTypeIsNotAllowed(playUpdateType);
            return;
        }

        if (playUpdateType == PlayUpdateType.FLEXIBLE) {
            // Saved before launching so install-state callbacks and a later activity creation see
            // the new type; it stays saved even if the launch throws.
            saveAppUpdateTypeToStorage(0);

            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, activity, REQUEST_CODE_FLEXIBLE_UPDATE);

                // onSuccess means only that the flow was launched; acceptance, refusal or failure
                // arrives later through UserActionsListener.
                updateListener.onSuccess(playUpdateType);
            } catch (IntentSender.SendIntentException e) {
                updateListener.onFailed(playUpdateType);
            }

            // Cleared whether or not the launch threw.
            appUpdateInfo = null;

        } else if (playUpdateType == PlayUpdateType.IMMEDIATE) {
            saveAppUpdateTypeToStorage(1);

            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, activity, REQUEST_CODE_IMMEDIATE_UPDATE);

                updateListener.onSuccess(playUpdateType);
            } catch (IntentSender.SendIntentException e) {
                updateListener.onFailed(playUpdateType);
            }

            appUpdateInfo = null;

        } else {
            // Any other type, such as UNKNOWN, is reported as not allowed and keeps the cached
            // info.
            updateListener.onPlayUpdateTypeIsNotAllowed(playUpdateType);
            return;
        }
    }

    @Override
    public void unregisterInstallStateListener(InstallStateListener listener) {
        installStateListeners.remove(listener);
    }

    @Override
    public void unregisterUserActionsListener(UserActionsListener listener) {
        userActionsListeners.remove(listener);
    }
}
