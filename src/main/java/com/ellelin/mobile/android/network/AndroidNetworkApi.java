/*
 * Adapts the app's network interface to Android by delegating to three collaborators: HTTP calls
 * go to RequestExecutor, downloads go to Downloader, and connectivity queries and listeners go to
 * a NetworkStateBroadcastReceiver. The constructor creates that receiver and registers it for
 * connectivity broadcasts. The receiver's cached availability flag gates each HTTP request, so
 * when it reports no network the handler gets a CONNECTION_LOST error and nothing is sent. For GET
 * requests, the values in the raw query string are URL-encoded before the request is handed on.
 * The receiver stays registered until the activity's onDestroy callback unregisters it, so its
 * lifetime is tied to that activity.
 */
package com.ellelin.mobile.android.network;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.network.AndroidNetworkApiProtocol;
import com.ellelin.mobile.api.network.DownloadProgressListener;
import com.ellelin.mobile.api.network.DownloadToFileListener;
import com.ellelin.mobile.api.network.HostDNSResolverListener;
import com.ellelin.mobile.api.network.HttpMethodType;
import com.ellelin.mobile.api.network.HttpRequest;
import com.ellelin.mobile.api.network.HttpResponse;
import com.ellelin.mobile.api.network.HttpResponseHandler;
import com.ellelin.mobile.api.network.NetworkApiProtocol;
import com.ellelin.mobile.api.network.NetworkStateListener;
import com.ellelin.mobile.api.network.errors.NetworkError;
import com.ellelin.mobile.api.network.errors.NetworkErrorType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AndroidNetworkApi implements NetworkApiProtocol {

    /**
     * Shared logger; NetworkStateBroadcastReceiver also writes its intent dumps through it.
     */
    public static final Log LOG = AndroidLog.forClass(AndroidNetworkApi.class);

    @NonNull private final BaseActivity activity;
    @NonNull private final RequestExecutor requestExecutor;
    @NonNull private final Downloader downloader;
    @NonNull private final NetworkStateBroadcastReceiver networkStateReceiver;

    public AndroidNetworkApi(@NonNull BaseActivity activity,
                             @NonNull Downloader downloader,
                             @NonNull RequestExecutor requestExecutor) {
        this.activity = activity;
        this.downloader = downloader;
        this.requestExecutor = requestExecutor;
        // The receiver reads the current connectivity state when it is constructed, so
        // isNetworkAvailable has an answer before any broadcast arrives.
        networkStateReceiver = new NetworkStateBroadcastReceiver(activity);


        // The registerReceiver overload that takes a receiver flag exists only from API 33
        // (TIRAMISU), so older devices use the two-argument call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(
                    networkStateReceiver,
                    new IntentFilter(CONNECTIVITY_ACTION),
                    Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(
                    networkStateReceiver,
                    new IntentFilter(CONNECTIVITY_ACTION));
        }

        // Pairs with the registration above, so the receiver is released when the activity is
        // destroyed instead of outliving it.
        activity.addListener(new ActivityLifecycleListener() {
            @Override
            public void onDestroy() {
                activity.unregisterReceiver(networkStateReceiver);
            }
        });
    }

    public static void initialize() {
        // Passes a method reference rather than an instance, so AndroidModules.getNetworkApi runs
        // only when AndroidNetworkApiProtocol invokes it.
        AndroidNetworkApiProtocol.initialize(AndroidModules::getNetworkApi);
    }

    @Override
    public void addNetworkStateListener(NetworkStateListener listener) {
        networkStateReceiver.addNetworkStateListener(listener);
    }

    @Override
    public void download(String uri, long chunkSizeBytes, DownloadProgressListener downloadListener) {
        // Returns at once; Downloader runs the transfer on a background task and hands the
        // listener raw byte chunks.
        downloader.downloadAsync(uri, chunkSizeBytes, downloadListener);
    }

    @Override
    public boolean isNetworkAvailable() {
        // Reads the flag the receiver last stored; the system is not queried on each call.
        return networkStateReceiver.isNetworkAvailable();
    }

    @Override
    public boolean openURI(String uri) {
        // Returns true only if startActivity accepts the VIEW intent. Any exception, such as
        // having no app for the URI, yields false.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        try {
            activity.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void removeDownloadProgressListener(DownloadProgressListener listener) {

    }

    @Override
    public void removeDownloadToFileListener(DownloadToFileListener listener) {

    }

    @Override
    public void removeNetworkStateListener(NetworkStateListener listener) {
        networkStateReceiver.removeNetworkStateListener(listener);
    }

    @Override
    public void resolveDNS(String host, HostDNSResolverListener listener) {
        // Always fails the listener immediately, on the caller's thread.
        listener.onFailed("Not supported");
    }

    @Override
    public void sendHttpRequest(HttpRequest request, HttpResponseHandler handler) {
        // Decodes the content with the platform default charset, so getContent must be non-null
        // here.
        LOG.debug("sendHttpRequest url: {}; method: {}; query: {}; type: {}",
            new Object[]{request.getUrl(), request.getHttpMethodType(), new String(request.getContent()), request.getType()});
        // Starts as the caller's request and is replaced only when a non-empty GET query is
        // rewritten.
        HttpRequest sent = request;
        // For GET, the content is a raw query string. Values are URL-encoded and keys are left as
        // they are, so "q=a b&n=1" becomes "q=a+b&n=1". A part without "=" is kept as it is.
        if (request.getHttpMethodType() == HttpMethodType.GET) {
            String query = new String(request.getContent());
            if (!query.isEmpty()) {
                StringBuilder buffer = new StringBuilder();
                // split drops trailing empty strings, so "a=1&" gives one part and the rebuilt
                // query has no trailing "&".
                String[] parts = query.split("&");
                // Counts the parts still to be written, so "&" goes between parts but not after
                // the last one. With three parts, separators follow only the first and second.
                int queryPartIndex = parts.length;

                for (String part : parts) {
                    // The limit of 2 keeps any further "=" inside the value, so "k=a=b" is written
                    // as "k=a%3Db".
                    String[] pair = part.split("=", 2);
                    buffer.append(pair[0]);
                    if (pair.length > 1) {
                        String value;
                        try {
                            value = URLEncoder.encode(pair[1], "UTF-8");
                        } catch (UnsupportedEncodingException e){
                            value = pair[1];
                        }
                        buffer.append("=").append(value);
                    }
                    queryPartIndex--;
                    if (queryPartIndex > 0) {
                        buffer.append("&");
                    }
                }
                // A copy carries the encoded query, so the caller's request keeps its raw content
                // and sending it again encodes the same values.
                sent = new HttpRequest(request.getRetryPolicyTimeout(), buffer.toString().getBytes(),
                        request.getUrl(), request.getType(), request.getHeaders(), HttpMethodType.GET);
            }
        }
        // Checked after encoding, so an offline request never reaches the executor.
        if (isNetworkAvailable()) {
            // Wrapping the handler lets it be null: results and failures are then dropped instead
            // of causing a NullPointerException.
            requestExecutor.execute(sent, new HttpResponseHandler() {
                @Override
                public void handle(HttpResponse response) {
                    if (handler != null) handler.handle(response);
                }

                @Override
                public void onFailed(NetworkError networkError) {
                    if (handler != null) handler.onFailed(networkError);
                }
            });
        } else if (handler != null) {
            // An offline failure is delivered on the calling thread, while executor results come
            // from its background task.
            handler.onFailed(new NetworkError(NetworkErrorType.CONNECTION_LOST, "Connection lost"));
        }
    }

    @Override
    public void updateDownloaderConfig(
            boolean retryOnConnectionFailure,
            int connectionTimeOutMillis,
            int readTimeOutMillis,
            int writeTimeOutMillis,
            int maxIdleConnections,
            int keepAliveDurationMillis) {
        // Downloader rebuilds its client from these values and evicts the old client's idle
        // connections.
        downloader.updateDownloaderConfig(
                retryOnConnectionFailure,
                connectionTimeOutMillis,
                readTimeOutMillis,
                writeTimeOutMillis,
                maxIdleConnections,
                keepAliveDurationMillis);
    }

    @Override
    public void download(String uri, String path, long chunkSizeBytes, DownloadToFileListener downloadToFileListener) {
        // The argument order changes here: Downloader's file overload takes the path before the
        // URI.
        downloader.downloadAsync(path, uri, chunkSizeBytes, downloadToFileListener);
    }
}
