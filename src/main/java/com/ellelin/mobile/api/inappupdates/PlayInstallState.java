package com.ellelin.mobile.api.inappupdates;

/**
 * Contains the basic parameters of an install state.
 */
public final class PlayInstallState {

    /**
     * Byte counts are long. Nothing here checks that bytesDownloaded stays within
     * totalBytesToDownload.
     */
    private long bytesDownloaded;
    /**
     * The enum fields are null until set. toString prints null for any of installErrorCode,
     * playInstallStatus and playUpdateType that is unset.
     */
    private PlayInstallErrorCode installErrorCode;
    private PlayInstallStatus playInstallStatus;
    private PlayUpdateType playUpdateType;
    private long totalBytesToDownload;

    /**
     * The number of bytes downloaded.
     */
    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    /**
     * Returns null if setInstallErrorCode was never called.
     */
    public PlayInstallErrorCode getInstallErrorCode() {
        return installErrorCode;
    }

    /**
     * The state of the update process.
     */
    public PlayInstallStatus getPlayInstallStatus() {
        return playInstallStatus;
    }

    /**
     * The type of the update.
     */
    public PlayUpdateType getPlayUpdateType() {
        return playUpdateType;
    }

    /**
     * The total number of bytes to be downloaded.
     */
    public long getTotalBytesToDownload() {
        return totalBytesToDownload;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public void setInstallErrorCode(PlayInstallErrorCode installErrorCode) {
        this.installErrorCode = installErrorCode;
    }

    public void setPlayInstallStatus(PlayInstallStatus playInstallStatus) {
        this.playInstallStatus = playInstallStatus;
    }

    public void setPlayUpdateType(PlayUpdateType playUpdateType) {
        this.playUpdateType = playUpdateType;
    }

    public void setTotalBytesToDownload(long totalBytesToDownload) {
        this.totalBytesToDownload = totalBytesToDownload;
    }

    @Override
    public String toString() {
        // Prints null for any enum field that is unset.
        return "PlayInstallState["
                + "bytesDownloaded=" + bytesDownloaded
                + ", installErrorCode=" + (installErrorCode == null ? null : installErrorCode.name())
                + ", totalBytesToDownload=" + totalBytesToDownload
                + ", playInstallStatus=" + (playInstallStatus == null ? null : playInstallStatus.name())
                + ", playUpdateType=" + (playUpdateType == null ? null : playUpdateType.name())
                + "]";
    }
}
