// Stand-in for ExoPlayer 2's OkHttp extension: opens a URI with a GET through the given OkHttp
// call factory (with the user agent set on the factory); a malformed or non-HTTP URI, a failed
// connection or a response that is not 2xx throws. Nothing is read from the body.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDataSource implements HttpDataSource {
    private final Call.Factory callFactory;
    private final String userAgent;
    private Response response;

    private OkHttpDataSource(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        final HttpUrl url = HttpUrl.parse(dataSpec.uri.toString());
        if (url == null) throw new IOException("Malformed URL");
        final Request.Builder request = new Request.Builder().url(url);
        if (userAgent != null) request.header("User-Agent", userAgent);
        response = callFactory.newCall(request.build()).execute();
        if (!response.isSuccessful()) throw new InvalidResponseCodeException(response.code());
        return response.body().contentLength();
    }

    @Override
    public void close() {
        if (response != null) response.close();
        response = null;
    }

    public static final class Factory implements HttpDataSource.Factory {
        private final Call.Factory callFactory;
        private String userAgent;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            return new OkHttpDataSource(callFactory, userAgent);
        }
    }
}
