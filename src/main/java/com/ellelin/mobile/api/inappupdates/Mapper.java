/*
 * Translates Play Core AppUpdateInfo and InstallState objects into this package's
 * PlayAppUpdateInfo and PlayInstallState types. Both public map methods read raw integer codes
 * from the Play objects and pass them through private switch helpers that turn them into enums.
 * Any code the helpers do not list falls back to an UNKNOWN-style constant, so no mapped enum
 * field is null. Other scalar fields are copied across unchanged.
 */
package com.ellelin.mobile.api.inappupdates;

import androidx.annotation.NonNull;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.InstallState;

class Mapper {
    /**
     * An unlisted code such as -8 falls to ERROR_UNKNOWN rather than throwing, so any int yields a
     * value.
     */
    @NonNull
    private PlayInstallErrorCode mapInstallErrorCode(int code) {
        switch (code) {
            case -10:
                return PlayInstallErrorCode.ERROR_APP_NOT_OWNED;
            case -7:
                return PlayInstallErrorCode.ERROR_DOWNLOAD_NOT_PRESENT;
            case -5:
                return PlayInstallErrorCode.ERROR_INSTALL_UNAVAILABLE;
            case -6:
                return PlayInstallErrorCode.ERROR_INSTALL_NOT_ALLOWED;
            case -100:
                return PlayInstallErrorCode.ERROR_INTERNAL_ERROR;
            case -9:
                return PlayInstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND;
            case -3:
                return PlayInstallErrorCode.ERROR_API_NOT_AVAILABLE;
            case -4:
                return PlayInstallErrorCode.ERROR_INVALID_REQUEST;
            case 0:
                return PlayInstallErrorCode.NO_ERROR;
            default:
                return PlayInstallErrorCode.ERROR_UNKNOWN;
        }
    }

    /**
     * Both 0 and every unlisted code map to UNKNOWN, so codes 7 through 10 cannot be told apart
     * from 0 after mapping, while 11 gives DOWNLOADED.
     */
    @NonNull
    private PlayInstallStatus mapInstallStatus(int code) {
        switch (code) {
            case 0:
                return PlayInstallStatus.UNKNOWN;
            case 1:
                return PlayInstallStatus.PENDING;
            case 2:
                return PlayInstallStatus.DOWNLOADING;
            case 3:
                return PlayInstallStatus.INSTALLING;
            case 4:
                return PlayInstallStatus.INSTALLED;
            case 5:
                return PlayInstallStatus.FAILED;
            case 6:
                return PlayInstallStatus.CANCELED;
            case 11:
                return PlayInstallStatus.DOWNLOADED;
            default:
                return PlayInstallStatus.UNKNOWN;
        }
    }

    /**
     * Only 1 to 3 have specific constants; 0, negative codes and anything above 3 all give
     * UNKNOWN.
     */
    @NonNull
    private PlayUpdateAvailability mapUpdateAvailability(int code) {
        switch (code) {
            case 0:
                return PlayUpdateAvailability.UNKNOWN;
            case 1:
                return PlayUpdateAvailability.UPDATE_NOT_AVAILABLE;
            case 2:
                return PlayUpdateAvailability.UPDATE_AVAILABLE;
            case 3:
                return PlayUpdateAvailability.UPDATE_IN_PROGRESS;
            default:
                return PlayUpdateAvailability.UNKNOWN;
        }

    }

    /**
     * The update type comes from the caller, not from updateInfo, and is stored as given.
     * clientVersionStalenessDays is copied as a nullable value that writeInteger later encodes
     * with its own null flag.
     */
    @NonNull
    public PlayAppUpdateInfo map(@NonNull AppUpdateInfo updateInfo, @NonNull PlayUpdateType inAppUpdateType) {
        PlayInstallStatus playInstallStatus = mapInstallStatus(updateInfo.installStatus());
        PlayUpdateAvailability playUpdateAvailability = mapUpdateAvailability(updateInfo.updateAvailability());
        PlayAppUpdateInfo playAppUpdateInfo = new PlayAppUpdateInfo();
        playAppUpdateInfo.setAvailableVersionCode(updateInfo.availableVersionCode());
        playAppUpdateInfo.setBytesDownloaded(updateInfo.bytesDownloaded());
        playAppUpdateInfo.setTotalBytesToDownload(updateInfo.totalBytesToDownload());
        // 0 = flexible, 1 = immediate update type
        playAppUpdateInfo.setFlexibleUpdateAllowed(updateInfo.isUpdateTypeAllowed(0));
        playAppUpdateInfo.setImmediateUpdateAllowed(updateInfo.isUpdateTypeAllowed(1));
        playAppUpdateInfo.setPlayInstallStatus(playInstallStatus);
        playAppUpdateInfo.setInAppUpdateType(inAppUpdateType);
        playAppUpdateInfo.setPlayUpdateAvailability(playUpdateAvailability);
        playAppUpdateInfo.setUpdatePriority(updateInfo.updatePriority());
        playAppUpdateInfo.setClientVersionStalenessDays(updateInfo.clientVersionStalenessDays());
        return playAppUpdateInfo;
    }

    /**
     * Unlike the other map, the update type arrives as an int and is translated here. Anything
     * other than 0 or 1, such as -1 or 2, becomes UNKNOWN. The resulting record is what
     * writePlayInstallState serializes field by field.
     */
    @NonNull
    public PlayInstallState map(@NonNull InstallState updateInfo, int installUpdateType) {
        PlayInstallStatus playInstallStatus = mapInstallStatus(updateInfo.installStatus());
        PlayUpdateType playUpdateType;
        switch (installUpdateType) {
            case 0:
                playUpdateType = PlayUpdateType.FLEXIBLE;
                break;
            case 1:
                playUpdateType = PlayUpdateType.IMMEDIATE;
                break;
            default:
                playUpdateType = PlayUpdateType.UNKNOWN;
                break;
        }
        PlayInstallErrorCode playInstallErrorCode = mapInstallErrorCode(updateInfo.installErrorCode());
        PlayInstallState installState = new PlayInstallState();
        installState.setBytesDownloaded(updateInfo.bytesDownloaded());
        installState.setInstallErrorCode(playInstallErrorCode);
        installState.setTotalBytesToDownload(updateInfo.totalBytesToDownload());
        installState.setPlayInstallStatus(playInstallStatus);
        installState.setPlayUpdateType(playUpdateType);
        return installState;
    }
}
