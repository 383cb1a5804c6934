/*
 * Declares the system services a caller can use: permissions, rating prompts, memory and uptime,
 * quick actions, sharing, the clipboard, install details, dialogs and settings screens.
 * Asynchronous results come back through the listener parameters.
 */
package com.ellelin.mobile.api.system;

import com.ellelin.mobile.api.system.dialog.DialogResultListener;
import com.ellelin.mobile.api.system.quickaction.QuickActionListener;

import java.util.Map;

public interface SystemToolsProtocol {
    void askForPermission(Permission permission, PermissionListener permissionListener);
    /**
     * Answers synchronously without prompting, unlike askForPermission, which may show a system
     * request.
     */
    boolean hasPermission(Permission permission);
    void askRateApplication(RequestRatingListener listener);
    void openReviewURL(String linkToReview);
    void getMemoryUsageMb(MemoryUsageListener listener);
    long getSystemUptime();
    String[] getActiveQuickActions();
    void addQuickActionListener(QuickActionListener listener);
    void removeQuickActionListener(QuickActionListener listener);
    void setQuickAction(String key, String title, String subtitle, String iconUri, Map<String, String> data);
    void removeQuickAction(String key);
    void removeAllQuickActions();
    void shareString(String title, String text);
    void putToClipboard(String text);
    boolean wasInstalledFromMarket();
    void generateAndSendDeviceLogs(String title, LogListener listener);
    String getApkPath();
    /**
     * In the Android implementation, a null or empty action label leaves that button out, and
     * forceConcreteAction makes the dialog non-cancellable.
     */
    void showDialog(String title, String message, String positiveAction, String negativeAction, String thirdAction, boolean forceConcreteAction, DialogResultListener dialogResultListener);
    boolean openSystemSettings();
    boolean openNotificationsSettings();
    InstallLocation getInstallLocation();
}
