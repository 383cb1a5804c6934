package com.ellelin.mobile.android;

import androidx.annotation.NonNull;

import com.ellelin.mobile.android.network.AndroidNetworkApi;
import com.ellelin.mobile.android.network.Downloader;
import com.ellelin.mobile.android.network.RequestExecutor;
import com.ellelin.mobile.api.network.Configuration;

import okhttp3.OkHttpClient;
import okhttp3.brotli.BrotliInterceptor;

/**
 * Static holder for the activity and network objects. init must run before any getter, or the
 * builders receive null configs. Getters build each object lazily under the class lock.
 * getNetworkApi re-enters that lock through the other getters, which Java allows. An init with
 * another activity drops the network api, so the next getNetworkApi builds one on that activity;
 * the other objects keep the configs they were created with.
 */
public final class AndroidModules {

    private AndroidModules() {
    }

    private static BaseActivity activity;

    private static OkHttpClient okHttpClient;
    private static AndroidNetworkApi networkApi;
    private static Downloader downloader;
    private static RequestExecutor requestExecutor;

    private static com.ellelin.mobile.api.network.Configuration downloaderConfig;
    private static com.ellelin.mobile.api.network.Configuration requestExecutorConfig;

    public static void init(@NonNull BaseActivity baseActivity, @NonNull com.ellelin.mobile.api.network.Configuration downloaderNetworkConfig, @NonNull com.ellelin.mobile.api.network.Configuration requestExecutorNetworkConfig) {
        if (activity != baseActivity) {
            networkApi = null;
        }
        activity = baseActivity;
        downloaderConfig = downloaderNetworkConfig;
        requestExecutorConfig = requestExecutorNetworkConfig;
    }

    public static BaseActivity getContext() {
        return activity;
    }

    public static synchronized Downloader getDownloader() {
        if (downloader == null) {
            // The downloader and request executor share one OkHttpClient, and so share its
            // connection pool and the Brotli decoding interceptor.
            downloader = new Downloader(downloaderConfig, getOkHttpClient());
        }
        return downloader;
    }

    public static synchronized AndroidNetworkApi getNetworkApi() {
        if (networkApi == null) {
            networkApi = new AndroidNetworkApi(activity, getDownloader(), getRequestExecutor());
        }
        return networkApi;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(BrotliInterceptor.INSTANCE)
                    .build();
        }
        return okHttpClient;
    }

    public static synchronized RequestExecutor getRequestExecutor() {
        if (requestExecutor == null) {
            requestExecutor = new RequestExecutor(requestExecutorConfig, getOkHttpClient());
        }
        return requestExecutor;
    }
}
