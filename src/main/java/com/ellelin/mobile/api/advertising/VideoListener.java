package com.ellelin.mobile.api.advertising;

/**
 * this listener is for show video callbacks
 */

public interface VideoListener {

    /**
     * this callback execute when video finished successfully
     *
     * @param type - video type at show time
     */
    void onVideoFinished(AdvertisingTypes type);

    /**
     * this callback will execute when video was closed before it was completed
     *
     * @param type - video type at show time
     */
    void onVideoAborted(AdvertisingTypes type);

    /**
     * this callback will execute when some error happened during video show
     *
     * @param error   error code
     * @param message error message
     * @param type    video type following by error code
     */
    void onVideoError(AdvertisingError error, String message, AdvertisingTypes type);
}
