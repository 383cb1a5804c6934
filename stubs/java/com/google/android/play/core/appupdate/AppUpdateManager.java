/*
 * Stand-in for Play Core's AppUpdateManager. Play offers no update on this device:
 * `availableUpdate` starts null and getAppUpdateInfo then answers UPDATE_NOT_AVAILABLE (1), status
 * UNKNOWN. Only tests set an update, and only they report install states to the registered
 * `listeners` (there is no download here). startUpdateFlowForResult opens Play's update screen for
 * an allowed type (its result comes back to the activity) and answers false otherwise;
 * completeUpdate installs a DOWNLOADED (11) update, reporting INSTALLING (3), and otherwise fails
 * with ERROR_DOWNLOAD_NOT_PRESENT (-7). Tasks are complete when returned.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppUpdateManager {
    public static AppUpdateInfo availableUpdate;
    public static final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    AppUpdateManager() {
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(availableUpdate != null ? availableUpdate : new AppUpdateInfo(0, 1, 0, null, 0, 0, 0));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        activity.startActivityForResult(new Intent("com.google.android.play.core.appupdate.UPDATE")
                .putExtra("appUpdateType", appUpdateType), requestCode);
        return true;
    }

    public Task<Void> completeUpdate() {
        AppUpdateInfo update = availableUpdate;
        if (update == null || update.installStatus() != 11) {
            return Tasks.forException(new ApiException(new Status(-7)));
        }
        for (InstallStateUpdatedListener listener : listeners) {
            listener.onStateUpdate(new InstallState(3, 0, update.totalBytesToDownload(), update.totalBytesToDownload()));
        }
        return Tasks.forResult(null);
    }
}
