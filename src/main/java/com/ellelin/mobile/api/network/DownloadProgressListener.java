/*
 * Callbacks for a download held in memory: start with content length, each received byte chunk,
 * finish, or an error.
 */
package com.ellelin.mobile.api.network;

import com.ellelin.mobile.api.network.errors.DownloadError;

/**
 * Listener interface for download progress events.
 */
public interface DownloadProgressListener {
	void progressStart (long contentLength);
	void progressUpdate (byte[] chunk);
	void progressFinish ();
	void progressError (DownloadError error);
}
