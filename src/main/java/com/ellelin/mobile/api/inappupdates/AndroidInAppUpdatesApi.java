/*
 * Bridges Google Play in-app updates to listeners registered through InAppUpdatesProtocolApi for
 * the activity it is built with. A caller first runs requestAppUpdateInfo, which caches the Play
 * update info, then runs startUpdate, which saves the chosen update type in shared preferences and
 * launches the Play flow. The activity's result for that flow comes back through the lifecycle
 * listener and is turned into user-action callbacks, which are queued until a listener exists.
 * Install progress is passed to install-state listeners along with the stored type. On each
 * activity creation, an update already in progress is resumed as an immediate update unless the
 * stored type is flexible.
 */
package com.ellelin.mobile.api.inappupdates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadExecutor;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public final class AndroidInAppUpdatesApi implements InAppUpdatesProtocolApi {
    /**
     * The stored update type outlives the process, so a resumed update and later install states
     * still know which flow was started.
     */
    private static final String SHARED_PREFS_NAME = "in_app_updates_fw";
    private static final String KEY_APP_UPDATE_TYPE = "app_update_type";

    /**
     * Distinct request codes let handleOnActivityResult tell the two flows apart and ignore
     * results meant for other parts of the activity.
     */
    private static final int REQUEST_CODE_FLEXIBLE_UPDATE = 900002;
    private static final int REQUEST_CODE_IMMEDIATE_UPDATE = 900003;

    @NonNull
    private final Mapper mapper = new Mapper();
    @Nullable
    private AppUpdateInfo appUpdateInfo = null;
    @NonNull
    private final AppUpdateManager appUpdateManager;
    @NonNull
    private final SharedPreferences sharedPreferences;
    @NonNull
    private final BaseActivity activity;
    @NonNull
    private final Set<UserActionsListener> userActionsListeners = new HashSet<>();
    @NonNull
    private final Set<InstallStateListener> installStateListeners = new HashSet<>();
    @NonNull
    private final RenderingThreadExecutor glThreadExecutor = new RenderingThreadExecutor();
    /**
     * Holds user-action callbacks that arrive while cacheUserActions is true; the first
     * registerUserActionsListener drains it and sets the flag to false for good.
     */
    private final LinkedList<Runnable> cachedUserActions = new LinkedList<>();
    private boolean cacheUserActions = true;

    /**
     * Every outcome goes through handleCall, so a result that arrives before anyone has registered
     * (for example, right after the activity is recreated) is replayed rather than dropped.
     */
    private final UserActionsListener internalUserActionsListener = new UserActionsListener() {
        @Override
        public void onUserAcceptedToInstallFlexibleUpdate() {
            handleCall(() -> {
                for (UserActionsListener listener : userActionsListeners) {
                    listener.onUserAcceptedToInstallFlexibleUpdate();
                }
            });
        }

        @Override
        public void onUserDeclinedToInstallFlexibleUpdate() {
            handleCall(() -> {
                for (UserActionsListener listener : userActionsListeners) {
                    listener.onUserDeclinedToInstallFlexibleUpdate();
                }
            });
        }

        @Override
        public void onUserAcceptedToInstallImmediateUpdate() {
            handleCall(() -> {
                for (UserActionsListener listener : userActionsListeners) {
                    listener.onUserAcceptedToInstallImmediateUpdate();
                }
            });
        }

        @Override
        public void onUserDeclinedToInstallImmediateUpdate() {
            handleCall(() -> {
                for (UserActionsListener listener : userActionsListeners) {
                    listener.onUserDeclinedToInstallImmediateUpdate();
                }
            });
        }

        @Override
        public void onFailureFlexibleUpdate() {
            handleCall(() -> {
                for (UserActionsListener listener : userActionsListeners) {
                    listener.onFailureFlexibleUpdate();
                }
            });
        }

        @Override
        public void onFailureImmediateUpdate() {
            handleCall(() -> {
                for (UserActionsListener listener : userActionsListeners) {
                    listener.onFailureImmediateUpdate();
                }
            });
        }

        // Calls are queued until the first user actions listener is registered
        private void handleCall(@NonNull Runnable callRunnable) {
            if (cacheUserActions) {
                cachedUserActions.add(callRunnable);
            } else {
                callRunnable.run();
            }
        }
    };

    /**
     * Package-private and built by AndroidInAppUpdatesInitializer; it registers the Play install
     * listener and hooks the activity lifecycle before any API call is made.
     */
    AndroidInAppUpdatesApi(@NonNull BaseActivity activity) {
        this.activity = activity;
        sharedPreferences = activity.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        final InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(@NonNull InstallState state) {
                // The raw Play state is mapped together with the stored type code (0, 1, or -1 if
                // none has been saved).
                PlayInstallState playInstallState = mapper.map(state, getAppUpdateTypeFromStorage());

                for (InstallStateListener listener : installStateListeners) {
                    listener.onStateUpdated(playInstallState);
                }
            }
        };
        appUpdateManager.registerListener(installStateUpdatedListener);

        activity.addListener(new ActivityLifecycleListener() {
            @Override
            public void onCreate() {
                handleOnActivityCreated();
            }

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                return handleOnActivityResult(requestCode, resultCode);
            }

            @Override
            public void onDestroy() {
                // Unregistering on destroy keeps Play from holding a listener that captures this
                // instance after the activity is gone.
                appUpdateManager.unregisterListener(installStateUpdatedListener);
            }
        });
    }

    // -1 when no update type has been stored yet
    private int getAppUpdateTypeFromStorage() {
        return sharedPreferences.getInt(KEY_APP_UPDATE_TYPE, -1);
    }

    private void handleOnActivityCreated() {
        // This runs on every activity creation; only the success path is handled, and an update
        // that is not in progress is left alone.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // 3: developer-triggered update in progress
            if (appUpdateInfo.updateAvailability() == 3) {
                // in progress app update should be auto continued

                final int storedUpdateType = getAppUpdateTypeFromStorage();

                // Anything but a stored flexible update (0) is resumed as an immediate one (1)
                if (storedUpdateType != 0) {
                    // For example, a stored -1 (nothing saved) or 1 both restart the immediate
                    // flow under REQUEST_CODE_IMMEDIATE_UPDATE, so its result reaches
                    // handleUserActions like a fresh start.
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                1,
                                activity,
                                REQUEST_CODE_IMMEDIATE_UPDATE
                        );
                    } catch (IntentSender.SendIntentException e) {
                        AndroidLog.forClass(AndroidInAppUpdatesApi.class)
                                .debug("Failed to start Immediate update after Activity creation");
                    }
                }
            }
        });
    }

    private boolean handleOnActivityResult(int requestCode, int resultCode) {
        // The return value tells the activity whether this class claimed the result; any other
        // request code is passed on untouched.
        final boolean shouldHandleActivityResult = requestCode == REQUEST_CODE_FLEXIBLE_UPDATE
                || requestCode == REQUEST_CODE_IMMEDIATE_UPDATE;

        if (shouldHandleActivityResult) {
            // User-action callbacks are posted to glThreadExecutor, the same executor that
            // receives the requestAppUpdateInfo callbacks.
            glThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    handleUserActions(requestCode, resultCode);
                }
            });
        }

        return shouldHandleActivityResult;
    }

    // Result code 1 means the in-app update failed
    private void handleUserActions(int requestCode, int resultCode) {
        // The three result-code checks are mutually exclusive. For example,
        // REQUEST_CODE_IMMEDIATE_UPDATE with RESULT_CANCELED (0) fires only
        // onUserDeclinedToInstallImmediateUpdate. Any other result code fires nothing.
        if (requestCode == REQUEST_CODE_FLEXIBLE_UPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                internalUserActionsListener.onUserAcceptedToInstallFlexibleUpdate();
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                internalUserActionsListener.onUserDeclinedToInstallFlexibleUpdate();
            }

            if (resultCode == 1) {
                internalUserActionsListener.onFailureFlexibleUpdate();
            }
        }

        if (requestCode == REQUEST_CODE_IMMEDIATE_UPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                internalUserActionsListener.onUserAcceptedToInstallImmediateUpdate();
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                internalUserActionsListener.onUserDeclinedToInstallImmediateUpdate();
            }

            if (resultCode == 1) {
                internalUserActionsListener.onFailureImmediateUpdate();
            }
        }
    }

    private void saveAppUpdateTypeToStorage(int appUpdateType) {
        // apply() writes to disk in the background, but getAppUpdateTypeFromStorage sees the new
        // value at once.
        sharedPreferences.edit().putInt(KEY_APP_UPDATE_TYPE, appUpdateType).apply();
    }

    @Override
    public void requestAppUpdateInfo(final RequestAppUpdateInfoListener listener) {
        // Both callbacks are bound to glThreadExecutor.
        appUpdateManager.getAppUpdateInfo()
                .addOnFailureListener(glThreadExecutor, e -> listener.onFailure(e.getMessage()))
                .addOnSuccessListener(
                        glThreadExecutor,
                        (AppUpdateInfo appUpdateInfo) -> {
                            this.appUpdateInfo = appUpdateInfo;

                            // Suppose updateAvailability() is 3 and the stored value is 0; the
                            // result is FLEXIBLE. With the same availability and a stored 1, the
                            // result is IMMEDIATE.
                            PlayUpdateType updateType = PlayUpdateType.UNKNOWN;

                            // This mirrors handleOnActivityCreated: a stored 0 reads as FLEXIBLE,
                            // and any other stored value, including -1, reads as IMMEDIATE. Every
                            // other updateAvailability() value stays UNKNOWN.
                            if (appUpdateInfo.updateAvailability() == 3
                                    && getAppUpdateTypeFromStorage() == 0) {
                                updateType = PlayUpdateType.FLEXIBLE;
                            } else if (appUpdateInfo.updateAvailability() == 3) {
                                updateType = PlayUpdateType.IMMEDIATE;
                            }

                            listener.onSuccess(mapper.map(
                                    appUpdateInfo,
                                    updateType
                            ));
                        }
                );
    }

    // Update type codes: 0 is flexible, 1 is immediate
    @Override
    public void startUpdate(PlayUpdateType playUpdateType, StartUpdateListener listener) {
        // requestAppUpdateInfo must succeed before this call, and again after each launched flow,
        // because the cached info is cleared below.
        if (appUpdateInfo == null) {
            listener.onNeedToRequestAppUpdateInfo(playUpdateType);
        } else if (playUpdateType == PlayUpdateType.FLEXIBLE
                && !appUpdateInfo.isUpdateTypeAllowed(0)) {
            listener.onPlayUpdateTypeIsNotAllowed(playUpdateType);
        } else if (playUpdateType == PlayUpdateType.IMMEDIATE
                && !appUpdateInfo.isUpdateTypeAllowed(1)) {
            listener.onPlayUpdateTypeIsNotAllowed(playUpdateType);
        } else if (playUpdateType == PlayUpdateType.FLEXIBLE) {
            // The type is saved before the flow starts, so install states and a resume after
            // recreation see it even if the launch throws.
            saveAppUpdateTypeToStorage(0);
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        0,
                        activity,
                        REQUEST_CODE_FLEXIBLE_UPDATE
                );

                // Success here only means the Play flow was launched; whether the user accepted
                // arrives later through the user-actions listeners.
                listener.onSuccess(playUpdateType);
            } catch (IntentSender.SendIntentException e) {
                listener.onFailed(playUpdateType);
            }

            // Cleared whether the launch succeeded or threw, so a retry has to fetch fresh info
            // first.
            appUpdateInfo = null;
        } else if (playUpdateType == PlayUpdateType.IMMEDIATE) {
            saveAppUpdateTypeToStorage(1);
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        1,
                        activity,
                        REQUEST_CODE_IMMEDIATE_UPDATE
                );

                listener.onSuccess(playUpdateType);
            } catch (IntentSender.SendIntentException e) {
                listener.onFailed(playUpdateType);
            }

            appUpdateInfo = null;
        } else {
            // Reached for UNKNOWN or any other type that is neither FLEXIBLE nor IMMEDIATE.
            listener.onPlayUpdateTypeIsNotAllowed(playUpdateType);
        }
    }

    @Override
    public void registerUserActionsListener(UserActionsListener listener) {
        userActionsListeners.add(listener);
        if (cacheUserActions) {
            // The queue drains in arrival order until poll returns null. Each replayed call
            // iterates the listener set at run time, so it reaches the listener that was just
            // added.
            for (Runnable call = cachedUserActions.poll(); call != null; call = cachedUserActions.poll()) {
                call.run();
            }
            // After the first registration, calls are delivered straight to the current set, even
            // if every listener has since been unregistered.
            cacheUserActions = false;
        }
    }

    @Override
    public void unregisterUserActionsListener(UserActionsListener listener) {
        userActionsListeners.remove(listener);
    }

    @Override
    public void registerInstallStateListener(InstallStateListener listener) {
        installStateListeners.add(listener);
    }

    @Override
    public void unregisterInstallStateListener(InstallStateListener listener) {
        installStateListeners.remove(listener);
    }

    @Override
    public void installFlexibleUpdate() {
        // Hands the final install step of a downloaded flexible update to Play's completeUpdate.
        appUpdateManager.completeUpdate();
    }
}
