/*
 * Implements the system-tools protocol for Android on top of one BaseActivity, which its methods
 * use as context, permission host, intent launcher and UI-thread dispatcher. Work that touches
 * dialogs, the clipboard or permission requests is posted with runOnUiThread. Memory sampling runs
 * on a lazily created single background thread. Asynchronous results come back through the
 * listener passed to the call. Permission requests go to PermissionChecker after the public
 * Permission id is mapped to an internal alias, and rating prompts go to one RateUsApi instance
 * kept for the object's lifetime. Install source and location are read from PackageManager on each
 * call, with no caching.
 */
package com.ellelin.mobile.api.system;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.api.system.dialog.DialogResult;
import com.ellelin.mobile.api.system.dialog.DialogResultListener;
import com.ellelin.mobile.api.system.quickaction.QuickActionListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class AndroidSystemToolsSdk implements SystemToolsProtocol {

    private final BaseActivity activity;
    private final RateUsApi rateUsApi;
    /**
     * Created on first use by getBackgroundExecutor and reused after that, so memory samples run
     * one at a time in submission order.
     */
    private Executor backgroundExecutor = null;

    AndroidSystemToolsSdk(BaseActivity activity) {
        this.activity = activity;
        rateUsApi = new RateUsApi();
    }

    /**
     * Maps public Permission ids to Android permission strings; the id -1 entry is the fallback
     * for any id without its own entry.
     */
    private enum InternalPermission {
        UNKNOWN_PERMISSION(-1, ""),
        WRITE_APP_SPECIFIC_EXTERNAL_STORAGE(0, "");

        private final int id;
        @NonNull
        private final String androidAlias;

        InternalPermission(int id, @NonNull String androidAlias) {
            this.id = id;
            this.androidAlias = androidAlias;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear scan over values(). An id with no match, such as 5, yields UNKNOWN_PERMISSION
         * rather than null, so getAlias can always be called on the result.
         */
        @NonNull
        public static InternalPermission cast(int permissionId) {
            for (InternalPermission permission : values()) {
                if (permission.id == permissionId) {
                    return permission;
                }
            }
            return UNKNOWN_PERMISSION;
        }

        @NonNull
        public String getAlias() {
            return androidAlias;
        }
    }

    @Override
    public void askForPermission(Permission permission, final PermissionListener permissionListener) {
        // This permission is reported as granted at once, on the caller's thread, without any
        // system request.
        if (permission == Permission.WRITE_APP_SPECIFIC_EXTERNAL_STORAGE) {
            permissionListener.onPermissionGranted(permission);
            return;
        }
        // The id round trip through InternalPermission turns the public enum into the alias string
        // that PermissionChecker and Android work with.
        final String pString = InternalPermission.cast(permission.getId()).getAlias();
        // PermissionChecker.check is marked for the UI thread, so the check and any request it
        // makes are posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionChecker.check(AndroidSystemToolsSdk.this.activity, pString, new PermissionChecker.Listener() {
                    @Override
                    public void onGranted(@NonNull String alias) {
                        permissionListener.onPermissionGranted(permission);
                    }

                    @Override
                    public void onDenied(@NonNull String alias) {
                        // Every denial is reported with the fixed reason "blocked"; the alias the
                        // checker passes back is not forwarded.
                        permissionListener.onPermissionDenied(permission, "blocked");
                    }
                });

            }
        });
    }

    @Override
    public boolean hasPermission(Permission permission) {
        // Same shortcut as askForPermission, so the two methods agree for this permission.
        if (permission == Permission.WRITE_APP_SPECIFIC_EXTERNAL_STORAGE) {
            return true;
        }
        final String pString = InternalPermission.cast(permission.getId()).getAlias();
        // Synchronous check only; unlike askForPermission, this never shows a system prompt.
        return ContextCompat.checkSelfPermission(activity, pString) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void askRateApplication(RequestRatingListener listener) {
        rateUsApi.askRateApplication(activity, listener);
    }

    @Override
    public void openReviewURL(String linkToReview) {
        rateUsApi.openReviewURL(linkToReview);
    }

    @Override
    public void getMemoryUsageMb(MemoryUsageListener listener) {
        // Sampling runs on the background executor, and the listener is called on that thread, not
        // on the caller's or the UI thread.
        getBackgroundExecutor().execute(() -> {
            final Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memInfo);
            // getTotalPss is in kilobytes, so dividing by 1024 gives megabytes, rounded to two
            // places; intValue then drops the fraction. For example, 157,184 kB / 1024 = 153.5 →
            // 153.50 → 153, and 1,535 kB → 1.499 → 1.50 → 1.
            BigDecimal value = BigDecimal.valueOf((double) memInfo.getTotalPss() / 1024).setScale(2, RoundingMode.HALF_UP);
            listener.onMemoryUsageUpdated(value.intValue());
        });
    }

    @Override
    public long getSystemUptime() {
        // Milliseconds since boot, counting deep sleep, so the value keeps rising through sleep
        // and ignores wall-clock changes.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public String[] getActiveQuickActions() {
        return new String[0];
    }

    @Override
    public void addQuickActionListener(QuickActionListener listener) {

    }

    @Override
    public void removeQuickActionListener(QuickActionListener listener) {

    }

    @Override
    public void setQuickAction(String key, String title, String subtitle, String iconUri, Map<String, String> data) {

    }

    @Override
    public void removeQuickAction(String key) {

    }

    @Override
    public void removeAllQuickActions() {

    }

    @Override
    public void shareString(String title, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // A null title is left out rather than stored as an extra. The text is always attached.
        if (title != null) {
            sendIntent.putExtra(Intent.EXTRA_TITLE, title);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");

        // A chooser with no title makes the system show its app picker every time. startActivity
        // runs on the calling thread.
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        activity.startActivity(shareIntent);
    }

    @Override
    public void putToClipboard(String text) {
        // The clipboard write is posted to the UI thread. The clip label is fixed and only the
        // text varies.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData
                        .newPlainText("Copied Text", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    @Override
    public boolean wasInstalledFromMarket() {
        // A null source means the installer is unknown or the lookup failed, and it counts as not
        // installed from a store.
        String installationSource = getInstallationSource();
        if (installationSource == null) {
            return false;
        }

        // The installer package name is compared case-insensitively against four store installer
        // names, and any match returns true.
        boolean installedFromGoogleStore = "com.android.vending".equalsIgnoreCase(installationSource);
        boolean installedFromAmazon = "com.amazon.venezia".equalsIgnoreCase(installationSource);
        boolean installedFromHuawei= "com.huawei.appmarket".equalsIgnoreCase(installationSource);
        boolean installedFromSamsung = "com.sec.android.app.samsungapps".equalsIgnoreCase(installationSource);
        return installedFromGoogleStore || installedFromAmazon || installedFromHuawei || installedFromSamsung;
    }

    @Override
    public void generateAndSendDeviceLogs(String title, LogListener listener) {
        listener.onError("Feature is not available");
    }

    @Override
    public String getApkPath() {
        return NativeApp.getApkPath();
    }

    @Override
    public void showDialog(String title, String message, String positiveAction, String negativeAction, String thirdAction, boolean forceConcreteAction, DialogResultListener dialogResultListener) {
        // The builder is put together on the caller's thread, and only show is posted to the UI
        // thread. When forceConcreteAction is true, neither the back key nor an outside tap can
        // dismiss the dialog. When the dialog is cancellable, a cancel reports nothing, because no
        // cancel listener is set.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(!forceConcreteAction);
        // A button is added only for a non-null, non-empty label. Each button reports its own
        // DialogResult, and a null listener is tolerated.
        if (positiveAction != null && !positiveAction.isEmpty()) {
            builder.setPositiveButton(positiveAction, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogResultListener != null) {
                        dialogResultListener.onDialogFinished(DialogResult.POSITIVE);
                    }
                }
            });
        }
        if (negativeAction != null && !negativeAction.isEmpty()) {
            builder.setNegativeButton(negativeAction, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogResultListener != null) {
                        dialogResultListener.onDialogFinished(DialogResult.NEGATIVE);
                    }
                }
            });
        }
        if (thirdAction != null && !thirdAction.isEmpty()) {
            builder.setNeutralButton(thirdAction, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogResultListener != null) {
                        dialogResultListener.onDialogFinished(DialogResult.NEUTRAL);
                    }
                }
            });
        }
        // builder::show creates and shows the dialog on the UI thread, and the method returns
        // without waiting for a choice.
        activity.runOnUiThread(builder::show);
    }

    @Override
    public boolean openSystemSettings() {
        final Intent intent = new Intent(Settings.ACTION_SETTINGS);
        final PackageManager manager = activity.getPackageManager();
        // A null from resolveActivity means no settings screen can handle the intent. Checking
        // first avoids starting an intent that nothing handles, and the return value tells the
        // caller which case occurred.
        boolean resolved = manager.resolveActivity(intent, 0) != null;
        if (resolved) {
            activity.startActivity(intent);
        }
        return resolved;
    }

    @Override
    public boolean openNotificationsSettings() {
        // FLAG_ACTIVITY_NEW_TASK opens the screen in its own task. EXTRA_APP_PACKAGE points the
        // screen at this app's own notification settings.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public InstallLocation getInstallLocation() {
        if (isInstalledOnSdCard()) {
            return InstallLocation.SDCARD_STORAGE;
        }
        return InstallLocation.INTERNAL_STORAGE;
    }


    /**
     * Created lazily on the first memory request; later calls reuse the same single-thread
     * executor.
     */
    private Executor getBackgroundExecutor() {
        if (backgroundExecutor == null) {
            backgroundExecutor = Executors.newSingleThreadExecutor();
        }
        return backgroundExecutor;
    }

    @Nullable
    private String getInstallationSource() {
        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        // From API 30 on, the install-source API is used. It throws for an unknown package, and
        // that case maps to null, like the older call's no-installer result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                return packageManager.getInstallSourceInfo(packageName).getInstallingPackageName();
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        } else {
            // Path for API levels below 30; it returns null when no installer was recorded.
            return packageManager.getInstallerPackageName(packageName);
        }
    }

    private boolean isInstalledOnSdCard() {
        PackageManager packageManager = activity.getPackageManager();
        try {
            // flags is a bit field, so masking with FLAG_EXTERNAL_STORAGE and comparing to the
            // mask tests that one bit. A failed lookup of the app's own package returns false,
            // which reads as internal storage.
            final ApplicationInfo appInfo = packageManager.getPackageInfo(activity.getPackageName(), 0).applicationInfo;
            return ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
