/*
 * Callbacks for a download written to a file, reporting content length, progress as a size, finish
 * and errors.
 */
package com.ellelin.mobile.api.network;

import com.ellelin.mobile.api.network.errors.DownloadError;

public interface DownloadToFileListener {
     void progressStart (long contentLength);
     void progressUpdate (long size);
     void progressFinish();
     void progressError(DownloadError error);
}
