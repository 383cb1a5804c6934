package com.ellelin.mobile.network.progress;

/**
 * progressStart gives the total byte count; this interface fixes no layout for the progressUpdate
 * array.
 */
public interface Progress
{
    /**
     * Called when the assets download was started.
     * <p>
     * Has only one parameter - total number of downloading bytes.
     */
    void progressStart(long totalBytes);

    /**
     * Called to report current downloading progress to the caller.
     */
    void progressUpdate(byte[] progress);

    /**
     * Called when the assets have been successfully downloaded.
     */
    void progressFinish();


    /**
     * Called if any error has occurred
     */
    void progressError(Error error);
}
