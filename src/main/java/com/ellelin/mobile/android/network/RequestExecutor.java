/*
 * Turns an HttpRequest into an OkHttp call and reports the outcome to a handler. execute builds
 * the headers and the URL on the caller's thread, then runs the blocking call on AsyncExecutor. A
 * status from HTTP_OK up to but not including HTTP_MULTIPLE_CHOICE goes to handle; any other
 * status fails with a NetworkError built from the code. Exceptions on either thread are mapped to
 * a NetworkErrorType through configuration.supportedExceptions, and unmapped types become
 * UNSPECIFIED_ERROR. Every URL's scheme is rewritten to match configuration.secure.
 */
package com.ellelin.mobile.android.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellelin.mobile.api.network.Configuration;
import com.ellelin.mobile.api.network.HttpHeader;
import com.ellelin.mobile.api.network.HttpMethodType;
import com.ellelin.mobile.api.network.HttpRequest;
import com.ellelin.mobile.api.network.HttpResponse;
import com.ellelin.mobile.api.network.HttpResponseHandler;
import com.ellelin.mobile.api.network.errors.NetworkError;
import com.ellelin.mobile.api.network.errors.NetworkErrorType;
import com.ellelin.mobile.utils.async.AsyncExecutor;

import java.io.Closeable;
import java.io.IOException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RequestExecutor {

    private final OkHttpClient client;
    private final Configuration configuration;

    public RequestExecutor(@NonNull Configuration configuration, @NonNull OkHttpClient okHttp) {
        this.configuration = configuration;
        // Unlike Downloader, this client is fixed once built; nothing here reconfigures it.
        this.client = okHttp.newBuilder()
                .retryOnConnectionFailure(configuration.retryOnConnectionFailure)
                .connectTimeout(configuration.connectionTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(configuration.writeTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(configuration.readTimeOut, TimeUnit.MILLISECONDS)
                .build();
    }

    private void closeSilently(@Nullable Closeable resource) {
        try {
            if (resource != null) {
                resource.close();
            }
        } catch (Throwable ignored) {}
    }

    private HttpResponse createHttpResponse(Response response) throws IOException {
        // Reads the whole body into memory and closes it even if the read throws. The content type
        // is null when the response has none.
        ResponseBody body = response.body();
        MediaType contentType = body.contentType();
        byte[] bytes;
        try {
            bytes = body.bytes();
        } finally {
            body.close();
        }
        String type = contentType != null ? contentType.toString() : null;
        return new HttpResponse(response.code(), bytes, type, response.message());
    }

    /**
     * Looks up the root cause of provided {@link Throwable} instance and returns it
     * if it is an expired or not yet valid certificate error.
     * <p/>
     * Returns null otherwise.
     */
    private Throwable findSslCertificateLifetimeError(Throwable in) {
        Throwable throwable = in;
        // Walks to the deepest cause, stopping at a throwable that reports itself as its own
        // cause.
        while (throwable.getCause() != null && throwable.getCause() != throwable) {
            throwable = throwable.getCause();
        }
        if (throwable instanceof CertificateExpiredException
                || throwable instanceof CertificateNotYetValidException) {
            return throwable;
        }
        return null;
    }

    @Deprecated
    private String fixProtocol(String url) {
        // The IllegalArgumentException is caught in execute and reported to the handler.
        if (url == null || url.isEmpty()) throw new IllegalArgumentException("Can't fix protocol at null or empty URL");
        // Only the leading scheme is looked at and rewritten, never an "http" later in the URL.
        if (configuration.secure) {
            if (url.startsWith("https:"))
                return url;
            else
                return url.replaceFirst("^http:", "https:");
        } else {
            if (url.startsWith("https:"))
                return url.replaceFirst("^https:", "http:");
            else
                return url;
        }
    }

    private void handleRequestException(Exception e, HttpResponseHandler handler) {
        if (handler != null) {
            // The lookup uses the exact class, so a subclass of a mapped exception type falls
            // through to UNSPECIFIED_ERROR.
            final NetworkErrorType errorType = configuration.supportedExceptions.get(e.getClass());
            NetworkError error;
            if (errorType != null) {
                // The root cause is examined only when the outer exception is mapped. A
                // certificate-lifetime root cause that has its own mapping takes precedence, along
                // with its message.
                final Throwable sslCertError = findSslCertificateLifetimeError(e);
                if (sslCertError != null && configuration.supportedExceptions.containsKey(sslCertError.getClass())) {
                    final NetworkErrorType supportedErrorType = configuration.supportedExceptions.get(sslCertError.getClass());
                    error = new NetworkError(supportedErrorType, sslCertError.getMessage());
                } else {
                    error = new NetworkError(errorType, e.getMessage());
                }
            } else {
                error = new NetworkError(NetworkErrorType.UNSPECIFIED_ERROR, e.getMessage());
            }
            handler.onFailed(error);
        }
    }

    public void execute(HttpRequest req, HttpResponseHandler handler) {
        final Request.Builder builder;
        try {
            builder = new Request.Builder();
            // Null headers are allowed and mean no headers are added.
            if (req.getHeaders() != null) {
                for (HttpHeader header : req.getHeaders()) {
                    builder.addHeader(header.getHeaderField(), header.getValue());
                }
            }
            if (req.getHttpMethodType() == HttpMethodType.GET) {
                final byte[] content = req.getContent();
                final String query;
                if (content != null && content.length > 0) {
                    query = "?" + new String(content);
                } else {
                    query = "";
                }
                builder.url(fixProtocol(req.getUrl() + query));
            } else {
                builder.url(fixProtocol(req.getUrl()));
            }
            // The builder is prepared on the caller's thread and captured here. Only the POST body
            // and the network call happen on the executor.
            AsyncExecutor.INSTANCE.submit(() -> {
                Response response = null;
                try {
                    byte[] content = req.getContent();
                    if (req.getHttpMethodType() == HttpMethodType.POST && content != null) {
                        // The media type comes from req.getType(). A GET with content carries it
                        // in the URL, not in a body.
                        builder.post(RequestBody.create(MediaType.parse(req.getType()), content));
                    }
                    response = client.newCall(builder.build()).execute();
                    // With a null handler, the response is never read but is still closed in
                    // finally.
                    if (handler != null) {
                        HttpResponse httpResponse = createHttpResponse(response);
                        int statusCode = httpResponse.getStatusCode();
                        if (statusCode >= HttpResponse.HTTP_OK && statusCode < HttpResponse.HTTP_MULTIPLE_CHOICE) {
                            handler.handle(httpResponse);
                        } else {
                            handler.onFailed(new NetworkError(statusCode));
                        }
                    }
                } catch (Exception e) {
                    // Failures inside the task reach the handler from the executor thread.
                    handleRequestException(e, handler);
                } finally {
                    // createHttpResponse has already closed the body, so this close releases the
                    // remaining response.
                    closeSilently(response);
                }
                return null;
            });
        } catch (Exception e) {
            // Failures while building the request, such as an empty URL or one OkHttp rejects,
            // reach the handler synchronously on the caller's thread.
            handleRequestException(e, handler);
        }
    }
}
