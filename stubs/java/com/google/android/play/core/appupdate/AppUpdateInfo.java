/*
 * Stand-in for Play Core's AppUpdateInfo: what Play offers, with Play's UpdateAvailability and
 * InstallStatus values. Both update types are allowed while an update is available (2) or in
 * progress (3), none otherwise. Only tests make one with an update (AppUpdateManager.availableUpdate).
 */
package com.google.android.play.core.appupdate;

public final class AppUpdateInfo {
    private final int availableVersionCode;
    private final int updateAvailability;
    private final int installStatus;
    private final Integer clientVersionStalenessDays;
    private final int updatePriority;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    public AppUpdateInfo(int availableVersionCode, int updateAvailability, int installStatus, Integer clientVersionStalenessDays,
                         int updatePriority, long bytesDownloaded, long totalBytesToDownload) {
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
        this.updatePriority = updatePriority;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    public Integer clientVersionStalenessDays() {
        return clientVersionStalenessDays;
    }

    public int updatePriority() {
        return updatePriority;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == 2 || updateAvailability == 3;
    }
}
