package com.ellelin.mobile.api.inappupdates;

/**
 * Info about the update availability and staleness.
 *
 * <p>Used for checking information about the available version of the app in Google Play.
 */
public final class PlayAppUpdateInfo {

    /**
     * Version code as passed to the setter; no check against the installed version is made here.
     */
    private int availableVersionCode;
    /**
     * Byte counts are long so downloads over 2 GiB fit. No relation between downloaded and total
     * bytes is checked.
     */
    private long bytesDownloaded;
    private long totalBytesToDownload;
    private boolean isFlexibleUpdateAllowed;
    private boolean isImmediateUpdateAllowed;
    /**
     * The three enum fields stay null until set, and toString calls name() on each. All three must
     * be set before toString is called, or it throws NullPointerException.
     */
    private PlayInstallStatus playInstallStatus;
    private PlayUpdateAvailability playUpdateAvailability;
    private PlayUpdateType inAppUpdateType;
    private int updatePriority;
    /**
     * Boxed so that null can mean unknown. The other fields are primitives and default to 0 or
     * false.
     */
    private Integer clientVersionStalenessDays;

    /**
     * The versionCode of the update that's available for the package.
     */
    public int getAvailableVersionCode() {
        return availableVersionCode;
    }

    /**
     * The number of bytes downloaded.
     */
    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    /**
     * The version staleness of the client (device) in days, or null if unknown.
     */
    public Integer getClientVersionStalenessDays() {
        return clientVersionStalenessDays;
    }

    /**
     * Returns true if {@link PlayUpdateType#FLEXIBLE} is allowed.
     */
    public boolean getFlexibleUpdateAllowed() {
        return isFlexibleUpdateAllowed;
    }

    /**
     * Returns true if {@link PlayUpdateType#IMMEDIATE} is allowed.
     */
    public boolean getImmediateUpdateAllowed() {
        return isImmediateUpdateAllowed;
    }

    /**
     * The type of the in-app update.
     */
    public PlayUpdateType getInAppUpdateType() {
        return inAppUpdateType;
    }

    /**
     * The state of the update process.
     */
    public PlayInstallStatus getPlayInstallStatus() {
        return playInstallStatus;
    }

    /**
     * Represents the status of availability for requested update.
     */
    public PlayUpdateAvailability getPlayUpdateAvailability() {
        return playUpdateAvailability;
    }

    /**
     * The total number of bytes to be downloaded.
     */
    public long getTotalBytesToDownload() {
        return totalBytesToDownload;
    }

    /**
     * Stored as given, with no range check.
     */
    public int getUpdatePriority() {
        return updatePriority;
    }

    public void setAvailableVersionCode(int availableVersionCode) {
        this.availableVersionCode = availableVersionCode;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public void setClientVersionStalenessDays(Integer clientVersionStalenessDays) {
        this.clientVersionStalenessDays = clientVersionStalenessDays;
    }

    public void setFlexibleUpdateAllowed(boolean flexibleUpdateAllowed) {
        isFlexibleUpdateAllowed = flexibleUpdateAllowed;
    }

    public void setImmediateUpdateAllowed(boolean immediateUpdateAllowed) {
        isImmediateUpdateAllowed = immediateUpdateAllowed;
    }

    public void setInAppUpdateType(PlayUpdateType inAppUpdateType) {
        this.inAppUpdateType = inAppUpdateType;
    }

    public void setPlayInstallStatus(PlayInstallStatus playInstallStatus) {
        this.playInstallStatus = playInstallStatus;
    }

    public void setPlayUpdateAvailability(PlayUpdateAvailability playUpdateAvailability) {
        this.playUpdateAvailability = playUpdateAvailability;
    }

    public void setTotalBytesToDownload(long totalBytesToDownload) {
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public void setUpdatePriority(int updatePriority) {
        this.updatePriority = updatePriority;
    }

    @Override
    public String toString() {
        // clientVersionStalenessDays is concatenated directly, so null prints as "null" rather
        // than throwing.
        return "PlayAppUpdateInfo["
                + "availableVersionCode=" + availableVersionCode
                + ", bytesDownloaded=" + bytesDownloaded
                + ", totalBytesToDownload=" + totalBytesToDownload
                + ", isFlexibleUpdateAllowed=" + isFlexibleUpdateAllowed
                + ", isImmediateUpdateAllowed=" + isImmediateUpdateAllowed
                + ", playInstallStatus=" + playInstallStatus.name()
                + ", playUpdateAvailability=" + playUpdateAvailability.name()
                + ", inAppUpdateType=" + inAppUpdateType.name()
                + ", updatePriority=" + updatePriority
                + ", clientVersionStalenessDays=" + clientVersionStalenessDays
                + "]";
    }

}
