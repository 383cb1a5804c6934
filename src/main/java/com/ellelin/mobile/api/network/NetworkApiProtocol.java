package com.ellelin.mobile.api.network;

/**
 * Platform network entry point. updateDownloaderConfig takes writeTimeOut but not
 * retryOnConnectionFailure, the reverse of Configuration.createConfiguration.
 */
public interface NetworkApiProtocol {
    /**
     * Header name kept here so code that sends it and code that reads it use the same spelling.
     */
    String HEADER_CUSTOM_DECOMPRESSED_LENGTH = "Custom-Decompressed-Length";

    /**
     *
     * @return whether the internet connection is available.
     */
    boolean isNetworkAvailable();

    /**
     * Open link with custom action handler.
     * @param link target link or intent
     */
    boolean openURI(String link);

    /**
     * Use this method for download small files, whose size do not altogether exceed the max heap size, to a byte array.
     * If you need to download big files then you have to use method in which the deriving file is stored on disk.
     * @param url
     * @param id
     * @param listener
     */
    void download (String url, long id, DownloadProgressListener listener);

    /**
     *Use this method for download big files. It has to store deriving file to disk.
     * @param url
     * @param pathToFile
     * @param id
     * @param listener
     */
    void download (String url, String pathToFile, long id, DownloadToFileListener listener);

    /**
     * Send HTTP request with the specified params.
     * @param request  {@link com.ellelin.mobile.api.network.HttpRequest}
     * @param callback  {@link com.ellelin.mobile.api.network.HttpResponseHandler}
     */
    void sendHttpRequest (HttpRequest request, HttpResponseHandler callback);

    /**
     * Add network state listener.
     * @param listener {@link com.ellelin.mobile.api.network.NetworkStateListener NetworkStateListener}.
     */
    void addNetworkStateListener (NetworkStateListener listener);

    /**
     * Remove previously added listener.
     * @param listener {@link com.ellelin.mobile.api.network.NetworkStateListener NetworkStateListener}.
     */
    void removeNetworkStateListener (NetworkStateListener listener);

    /**
     * Removes a listener that was passed to the in-memory download(url, id, listener).
     */
    void removeDownloadProgressListener (DownloadProgressListener listener);

    /**
     * Removes a listener that was passed to the to-file download(url, pathToFile, id, listener).
     */
    void removeDownloadToFileListener (DownloadToFileListener listener);

    /**
     * Send DNS request to host.
     * @param host Target host that requires resolving.
     * @param listener Listener about DNS response {@link com.ellelin.mobile.api.network.HostDNSResolverListener HostDNSResolverListener}.
     */
    void resolveDNS (String host, HostDNSResolverListener listener);

    /**
     * Updates the downloader configuration.
     * @param secure
     * @param readTimeOut
     * @param connectionTimeOut
     * @param writeTimeOut
     * @param connectionPoolSize
     * @param connectionPoolTimeOut
     */
    void updateDownloaderConfig(
            boolean secure,
            int readTimeOut,
            int connectionTimeOut,
            int writeTimeOut,
            int connectionPoolSize,
            int connectionPoolTimeOut);
}
