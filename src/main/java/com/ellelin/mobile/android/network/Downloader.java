/*
 * Downloads a URL with OkHttp on a background executor. The download either hands byte chunks to a
 * progress listener or writes them to a file and reports the running byte count. Each download
 * makes one blocking call on the task thread. A successful response with a body produces
 * progressStart, one or more progressUpdate calls and then progressFinish. A non-success status, a
 * timeout or an I/O error produces a single progressError instead. The client in use is kept in a
 * mutable field that updateDownloaderConfig replaces, always rebuilding from the base client it
 * was given.
 */
package com.ellelin.mobile.android.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellelin.mobile.api.network.Configuration;
import com.ellelin.mobile.api.network.DownloadProgressListener;
import com.ellelin.mobile.api.network.DownloadToFileListener;
import com.ellelin.mobile.api.network.errors.DownloadError;
import com.ellelin.mobile.api.network.errors.DownloadErrorType;
import com.ellelin.mobile.utils.async.AsyncExecutor;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class Downloader {
    /**
     * Each download reads this client when its task runs, so a download that starts after an
     * update uses the new settings.
     */
    private OkHttpClient okHttp;

    @NonNull
    private final OkHttpClient baseOkHttpClient;

    public Downloader(@NonNull Configuration configuration, @NonNull OkHttpClient okHttp) {
        this.baseOkHttpClient = okHttp;

        // Applies the Configuration's retry flag and its millisecond timeouts. No pool is set, so
        // this client shares the base client's connection pool.
        this.okHttp = okHttp.newBuilder()
                .retryOnConnectionFailure(configuration.retryOnConnectionFailure)
                .connectTimeout(configuration.connectionTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(configuration.readTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(configuration.writeTimeOut, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Swallows any failure on close, including unchecked ones, so cleanup in a finally block
     * cannot replace the outcome already sent to the listener.
     */
    private void closeSilently(@Nullable Closeable resource) {
        try {
            if (resource != null) {
                resource.close();
            }
        } catch (Throwable ignored) {}
    }

    private void download(@NonNull String uri, long chunkSizeBytes, @NonNull DownloadProgressListener downloadListener) {
        Response response = null;
        ResponseBody body = null;
        try {
            Request request = new Request.Builder()
                    .url(uri)
                    .build();
            // Blocking call; it runs on the executor thread started by downloadAsync.
            response = okHttp.newCall(request).execute();
            // For a non-2xx status the body stays null, which sends control to the
            // UNEXPECTED_STATUS_CODE branch with the response's toString as the message.
            if (response.isSuccessful()) {
                body = response.body();
            }
            if (body != null) {
                long contentLength = getContentLength(response, body);
                downloadListener.progressStart(contentLength);
                // Chunking happens only when the known length exceeds a positive chunk size. An
                // unknown length (-1), a small body or a chunk size of 0 or less is read in one
                // array. Example: length 10000 with chunk 4096 gives updates of 4096, 4096 and
                // then 1808.
                if (chunkSizeBytes > 0 && contentLength > chunkSizeBytes) {
                    final BufferedSource source = body.source();
                    // Okio's request(n) returns true only while at least n bytes can be buffered,
                    // so each pass reads exactly one full chunk. A final remainder shorter than a
                    // chunk ends the loop.
                    while (source.request(chunkSizeBytes)) {
                        byte[] buffer = source.readByteArray(chunkSizeBytes);
                        downloadListener.progressUpdate(buffer);
                    }
                    // Reads whatever is left, possibly nothing; an empty remainder is not reported
                    // as an update.
                    byte[] buffer = source.readByteArray();
                    if (buffer.length > 0) {
                        downloadListener.progressUpdate(buffer);
                    }
                } else {
                    // Holds the whole body in memory as one array.
                    downloadListener.progressUpdate(body.bytes());
                }
                downloadListener.progressFinish();
            } else {
                downloadListener.progressError(
                    new DownloadError(
                        response.toString(),
                        DownloadErrorType.UNEXPECTED_STATUS_CODE));
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so this catch must come first
            // for a timeout to be reported as TIMED_OUT rather than IO_EXCEPTION.
            e.printStackTrace();
            downloadListener.progressError(new DownloadError(e.getMessage(), DownloadErrorType.TIMED_OUT));
        } catch (IOException e) {
            e.printStackTrace();
            downloadListener.progressError(new DownloadError(e.getMessage(), DownloadErrorType.IO_EXCEPTION));
        } finally {
            // Closing the response also releases its body, and this runs on the success and error
            // paths alike.
            closeSilently(response);
        }
    }

    private long getContentLength(@NonNull Response response, @NonNull ResponseBody body) {
        // A value of -1 means the length is unknown. If the Custom-Decompressed-Length header is
        // also absent, -1 is returned and the callers then read the body in one piece.
        long contentLength = body.contentLength();
        if (contentLength == -1) {
            String customContentLength = response.header("Custom-Decompressed-Length", null);
            if (customContentLength != null) {
                contentLength = Long.parseLong(customContentLength);
            }
        }
        return contentLength;
    }

    public void downloadAsync(@NonNull String uri, long chunkSizeBytes, @NonNull DownloadProgressListener downloadListener) {
        AsyncExecutor.INSTANCE.submit(() -> {
            // The lambda returns null only to supply a value; the result is not used.
            download(uri, chunkSizeBytes, downloadListener);
            return null;
        });
    }

    public void evictAllDownloaderConnections() {
        // Until the first updateDownloaderConfig call, the current client shares the base client's
        // pool, so this also evicts idle connections from that pool.
        okHttp.connectionPool().evictAll();
    }

    public void updateDownloaderConfig(
            boolean retryOnConnectionFailure,
            int connectionTimeOutMillis,
            int readTimeOutMillis,
            int writeTimeOutMillis,
            int maxIdleConnections,
            int keepAliveDurationMillis) {
        // Clears idle connections of the client about to be replaced. The new client gets its own
        // pool, sized by maxIdleConnections and keepAliveDurationMillis.
        evictAllDownloaderConnections();
        ConnectionPool connectionPool = new ConnectionPool(
                maxIdleConnections,
                keepAliveDurationMillis,
                TimeUnit.MILLISECONDS);

        // Built from the base client, not the current one, so nothing from an earlier update
        // carries over except the values passed now.
        okHttp = baseOkHttpClient.newBuilder()
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .connectTimeout(connectionTimeOutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeOutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeOutMillis, TimeUnit.MILLISECONDS)
                .connectionPool(connectionPool)
                .build();
    }

    public void downloadAsync(@NonNull String path, @NonNull String uri, long chunkSizeBytes, @NonNull DownloadToFileListener downloadListener) {
        AsyncExecutor.INSTANCE.submit(() -> {
            download(path, uri, chunkSizeBytes, downloadListener);
            return null;
        });
    }

    private void download(@NonNull String path, @NonNull String uri, long chunkSizeBytes, @NonNull DownloadToFileListener downloadListener) {
        Response response = null;
        ResponseBody body = null;
        FileOutputStream fostream = null;
        try {
            // With append set to false, the file is truncated before the request is made, so a
            // failed download still leaves an empty file at path. A failure to open the file is
            // reported as IO_EXCEPTION.
            fostream = new FileOutputStream(path, false);
            Request request = new Request.Builder()
                    .url(uri)
                    .build();
            response = okHttp.newCall(request).execute();
            if (response.isSuccessful()) {
                body = response.body();
            }
            if (body != null) {
                long contentLength = getContentLength(response, body);
                downloadListener.progressStart(contentLength);
                if (chunkSizeBytes > 0 && contentLength > chunkSizeBytes) {
                    // Unlike the in-memory variant, each update carries the running total. For a
                    // length of 10000 and a chunk size of 4096, the updates are 4096, 8192 and
                    // 10000.
                    long totalLengthRead = 0;
                    final BufferedSource source = body.source();
                    while (source.request(chunkSizeBytes)) {
                        byte[] buffer = source.readByteArray(chunkSizeBytes);
                        totalLengthRead += buffer.length;
                        fostream.write(buffer);
                        downloadListener.progressUpdate(totalLengthRead);
                    }
                    byte[] buffer = source.readByteArray();
                    if (buffer.length > 0) {
                        totalLengthRead += buffer.length;
                        fostream.write(buffer);
                        downloadListener.progressUpdate(totalLengthRead);
                    }
                } else {
                    byte[] buffer = body.bytes();
                    fostream.write(buffer);
                    // In the single-read path, the only update is the full byte count.
                    downloadListener.progressUpdate(buffer.length);
                }
                fostream.flush();
                // The stream is closed only in the finally block, after the listener has already
                // received progressFinish.
                downloadListener.progressFinish();
            } else {
                downloadListener.progressError(
                    new DownloadError(
                        response.toString(),
                        DownloadErrorType.UNEXPECTED_STATUS_CODE));
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            downloadListener.progressError(new DownloadError(e.getMessage(), DownloadErrorType.TIMED_OUT));
        } catch (IOException e) {
            e.printStackTrace();
            downloadListener.progressError(new DownloadError(e.getMessage(), DownloadErrorType.IO_EXCEPTION));
        } finally {
            // The response is closed before the file, and both closes ignore their own errors.
            closeSilently(response);
            closeSilently(fostream);
        }
    }

}
