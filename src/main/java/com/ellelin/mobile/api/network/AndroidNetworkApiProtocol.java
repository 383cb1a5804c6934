/*
 * Bridges native code to a pluggable Java networking implementation. Native code first calls link
 * to get an integer handle, then passes that handle to the static forwarders, which look up the
 * implementation in a shared synchronized list. Each handle's implementation comes from the
 * Supplier given to initialize, so initialize must run before link. HTTP requests arrive as byte
 * arrays and are decoded by the read helpers. Results flow back through listener wrappers that
 * hold two native pointers, encode any structured payload with the write helpers, and hand the
 * native call to a RenderingThreadRunner.
 */
package com.ellelin.mobile.api.network;

import com.ellelin.mobile.api.network.errors.DownloadError;
import com.ellelin.mobile.api.network.errors.DownloadErrorType;
import com.ellelin.mobile.api.network.errors.NetworkError;
import com.ellelin.mobile.api.network.errors.NetworkErrorType;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidNetworkApiProtocol extends ObjectMapper {
    /**
     * Factory called once per link call, so every handle gets its own fresh implementation object.
     */
    public interface Supplier {
        NetworkApiProtocol get();
    }

    /**
     * Stays null until initialize runs; link calls get on it, so calling link first throws a
     * NullPointerException.
     */
    private static Supplier implementationSupplier;
    /**
     * A handle is an index into this list. Unlinked slots hold null instead of being removed, so
     * the list never shrinks and the indices of other live handles stay the same.
     */
    private static List<NetworkApiProtocol> implementations = Collections.synchronizedList(new ArrayList<NetworkApiProtocol>());
    public static void initialize(Supplier sup) {
        implementationSupplier = sup;
    }

    /**
     * Checks only the list bounds; a handle that has been unlinked but is still in range returns
     * null.
     */
    public static NetworkApiProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        return implementations.get(handle);
    }

    /**
     * Reuses the lowest freed slot before growing the list. For example, with [A, null, C] indexOf
     * finds 1, slot 1 gets a new implementation and 1 is returned; with an empty list indexOf
     * gives -1, so the new entry is added and handle 0 is returned. Being synchronized keeps two
     * concurrent link calls from picking the same free slot.
     */
    public static synchronized int link() {
        int handle = implementations.indexOf(null);
        if (handle < 0) {
            handle = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(handle, implementationSupplier.get());
        }

        return handle;
    }

    /**
     * Sets the slot to null rather than removing it, because removing would shift every later
     * index and invalidate the handles held by native code.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        implementations.set(handle, null);
    }

    /**
     * This and the following forwarders index the list directly without the range check used by
     * getImplementation. An out-of-range handle throws IndexOutOfBoundsException, and an unlinked
     * handle fails with a NullPointerException.
     */
    public static boolean openURI(int handle, java.lang.String deepLink) {
        return implementations.get(handle).openURI(deepLink);
    }

    public static void updateDownloaderConfig(int handle, boolean enabled, int threads, int buffer, int httpBuffer, int attempts, int keepAliveConnTimeoutMs) {
        implementations.get(handle).updateDownloaderConfig(enabled, threads, buffer, httpBuffer, attempts, keepAliveConnTimeoutMs);
    }

    /**
     * Decodes the request on the calling thread. The response or failure reaches native code later
     * through the handler, which carries the two native pointers back to the callback.
     */
    public static void sendHttpRequest(int handle, byte[] requestBytes, long pointer, long ctxPointer) {
        HttpRequest request = convert_ByteArray_To_HttpRequest(requestBytes);
        HttpResponseHandler callback = new NativeHttpResponseHandler(pointer, ctxPointer);
        implementations.get(handle).sendHttpRequest(request, callback);

    }

    public static boolean isNetworkAvailable(int handle) {
        return implementations.get(handle).isNetworkAvailable();
    }

    public static void addNetworkStateListener(int handle, long pointer, long ctxPointer) {
        NetworkStateListener listener = new NativeNetworkStateListener(pointer, ctxPointer);
        implementations.get(handle).addNetworkStateListener(listener);
    }

    /**
     * Builds a new wrapper with the same pointer pair instead of reusing the added one. An
     * implementation that matches listeners by equals finds the earlier registration, because the
     * wrappers compare by pointer values.
     */
    public static void removeNetworkStateListener(int handle, long pointer, long ctxPointer) {
        NetworkStateListener listener = new NativeNetworkStateListener(pointer, ctxPointer);
        implementations.get(handle).removeNetworkStateListener(listener);
    }

    /**
     * Overload for downloading to a local file. Progress is reported as byte counts, starting from
     * startOffsetBytes.
     */
    public static void download(int handle, java.lang.String uri, java.lang.String localFileName, long startOffsetBytes, long pointer, long ctxPointer) {
        DownloadToFileListener listener = new NativeDownloadToFileListener(pointer, ctxPointer);
        implementations.get(handle).download(uri, localFileName, startOffsetBytes, listener);

    }

    /**
     * Overload without a file name. Progress updates carry the downloaded data itself as byte
     * arrays rather than counts.
     */
    public static void download(int handle, java.lang.String uri, long startOffsetBytes, long pointer, long ctxPointer) {
        DownloadProgressListener listener = new NativeDownloadProgressListener(pointer, ctxPointer);
        implementations.get(handle).download(uri, startOffsetBytes, listener);

    }

    public static void removeDownloadToFileListener(int handle, long pointer, long ctxPointer) {
        DownloadToFileListener listener = new NativeDownloadToFileListener(pointer, ctxPointer);
        implementations.get(handle).removeDownloadToFileListener(listener);
    }

    public static void removeDownloadProgressListener(int handle, long pointer, long ctxPointer) {
        DownloadProgressListener listener = new NativeDownloadProgressListener(pointer, ctxPointer);
        implementations.get(handle).removeDownloadProgressListener(listener);
    }

    public static void resolveDNS(int handle, java.lang.String hostName, long pointer, long ctxPointer) {
        HostDNSResolverListener listener = new NativeHostDNSResolverListener(pointer, ctxPointer);
        implementations.get(handle).resolveDNS(hostName, listener);
    }

    /**
     * Every encoder writes a leading boolean that is true for null, followed by the fields in a
     * fixed order. The native decoder must read them in that same order: status code, result
     * bytes, content type, status message.
     */
    private static void writeHttpResponse(HttpResponse data, MemoryOutputStream memworker) {
        if (data == null) {
            memworker.writeBoolean(true);
        } else {
            memworker.writeBoolean(false);
            memworker.writeInt(data.getStatusCode());
            writeByteArray(data.getResult(), memworker);
            writeString(data.getContentType(), memworker);
            writeString(data.getStatusMessage(), memworker);
        }
    }

    private static void writeDownloadError(DownloadError data, MemoryOutputStream memworker) {
        if (data == null) {
            memworker.writeBoolean(true);
        } else {
            memworker.writeBoolean(false);
            // The error type is nested with its own null flag, so a non-null error whose type is
            // null still decodes field by field.
            writeDownloadErrorType(data.getErrorType(), memworker);
            writeString(data.getMessage(), memworker);
        }
    }

    /**
     * An enum is sent as its ordinal, so reordering or inserting DownloadErrorType constants
     * changes the numbers native code receives.
     */
    private static void writeDownloadErrorType(DownloadErrorType data, MemoryOutputStream memworker) {
        if (data == null) {
            memworker.writeBoolean(true);
        } else {
            memworker.writeBoolean(false);
            memworker.writeInt(data.ordinal());
        }
    }

    /**
     * The field order here is type, description, then the int code, which differs from
     * HttpResponse, where the int comes first.
     */
    private static void writeNetworkError(NetworkError data, MemoryOutputStream memworker) {
        if (data == null) {
            memworker.writeBoolean(true);
        } else {
            memworker.writeBoolean(false);
            writeNetworkErrorType(data.getType(), memworker);
            writeString(data.getErrorDescription(), memworker);
            memworker.writeInt(data.getErrorCode());
        }
    }

    /**
     * Sent as an ordinal just like DownloadErrorType, so the NetworkErrorType constant order is
     * part of the format.
     */
    private static void writeNetworkErrorType(NetworkErrorType data, MemoryOutputStream memworker) {
        if (data == null) {
            memworker.writeBoolean(true);
        } else {
            memworker.writeBoolean(false);
            memworker.writeInt(data.ordinal());
        }
    }

    /**
     * Length-prefixed. An empty array writes false and a zero length with no payload, which stays
     * distinct from null (a single true).
     */
    private static void writeByteArray(byte[] data, MemoryOutputStream memworker) {
        if (data == null) {
            memworker.writeBoolean(true);
        } else {
            memworker.writeBoolean(false);
            memworker.writeInt(data.length);
            memworker.write(data);
        }
    }

    /**
     * The reads must mirror the native encoder exactly: flag, timeout int, content bytes, url,
     * type, headers, method. Reading one field out of order shifts every field after it.
     */
    private static HttpRequest readHttpRequest(DataInputStream memReader) throws IOException {
        if (memReader.readBoolean()) {
            return null;
        }

        HttpRequest data = new HttpRequest();
        data.setRetryPolicyTimeout(memReader.readInt());
        data.setContent(readByteArray(memReader));
        data.setUrl(readString(memReader));
        data.setType(readString(memReader));
        data.setHeaders(readHttpHeaderArray(memReader));
        data.setHttpMethodType(readHttpMethodType(memReader));

        return data;
    }

    /**
     * Each header carries its own null flag, so a header array may contain null elements.
     */
    private static HttpHeader readHttpHeader(DataInputStream memReader) throws IOException {
        if (memReader.readBoolean()) {
            return null;
        }

        HttpHeader data = new HttpHeader();
        data.setHeaderField(readString(memReader));
        data.setValue(readString(memReader));

        return data;
    }

    /**
     * The int is used directly as an index into values(). A number outside the constant range
     * throws ArrayIndexOutOfBoundsException.
     */
    private static HttpMethodType readHttpMethodType(DataInputStream memReader) throws IOException {
        if (memReader.readBoolean()) {
            return null;
        }

        return HttpMethodType.values()[memReader.readInt()];
    }

    /**
     * A negative length throws NegativeArraySizeException. Input that ends before the declared
     * length makes readFully throw EOFException.
     */
    private static byte[] readByteArray(DataInputStream memReader) throws IOException {
        if (memReader.readBoolean()) {
            return null;
        }

        byte[] data = new byte[memReader.readInt()];
        memReader.readFully(data);

        return data;
    }

    /**
     * The count prefix sets the array size, and each slot is then decoded in turn. For example, a
     * count of 2 reads two header records one after the other.
     */
    private static HttpHeader[] readHttpHeaderArray(DataInputStream memReader) throws IOException {
        if (memReader.readBoolean()) {
            return null;
        }

        HttpHeader[] array = new HttpHeader[memReader.readInt()];
        for (int i = 0; i < array.length; i++) {
            array[i] = readHttpHeader(memReader);
        }

        return array;
    }

    /**
     * Any IOException, including EOFException from truncated input, is rethrown unchecked, so the
     * static forwarders need no throws clause. A leading true flag yields a null request, which is
     * passed to the implementation as is.
     */
    private static HttpRequest convert_ByteArray_To_HttpRequest(byte[] data) {
        try (DataInputStream memReader = new DataInputStream(new ByteArrayInputStream(data))) {
            return readHttpRequest(memReader);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null response encodes to a single true flag. The two error converters below follow the
     * same pattern.
     */
    private static byte[] convert_HttpResponse_To_ByteArray(HttpResponse data) {
        MemoryOutputStream memworker = new MemoryOutputStream();
        writeHttpResponse(data, memworker);

        return memworker.getByteArray();
    }

    private static byte[] convert_DownloadError_To_ByteArray(DownloadError data) {
        MemoryOutputStream memworker = new MemoryOutputStream();
        writeDownloadError(data, memworker);

        return memworker.getByteArray();
    }

    private static byte[] convert_NetworkError_To_ByteArray(NetworkError data) {
        MemoryOutputStream memworker = new MemoryOutputStream();
        writeNetworkError(data, memworker);

        return memworker.getByteArray();
    }

    /**
     * Native entry points. cppHandle and cppData receive the wrapper's pointer and ctxPointer
     * unchanged.
     */
    public static native void DownloadToFileListener_progressStart(long cppHandle, long cppData, long l_contentLengthBytes);
    public static native void DownloadToFileListener_progressError(long cppHandle, long cppData, byte[] l_status_as_byte_array);
    public static native void DownloadToFileListener_progressUpdate(long cppHandle, long cppData, long l_currentlyDownloadedBytes);
    public static native void DownloadToFileListener_progressFinish(long cppHandle, long cppData);

    /**
     * Carries the native pointer pair and relays each Java callback to the matching native method.
     * Identity is the pointer pair only, so separately built wrappers with the same pointers are
     * interchangeable in collections.
     */
    private static class NativeDownloadToFileListener implements DownloadToFileListener {
        private final long pointer;
        private final long ctxPointer;

        NativeDownloadToFileListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public void progressStart(final long contentLengthBytes) {
            // A new RenderingThreadRunner is created for every callback. The native call happens
            // inside the runnable rather than directly on the thread that reported progress.
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    DownloadToFileListener_progressStart(pointer, ctxPointer, contentLengthBytes);
                }
            });
        }

        @Override
        public void progressError(final DownloadError status) {
            // The error is encoded before handing off, so the runnable captures only the encoded
            // bytes and not the error object.
            final byte[] l_status = convert_DownloadError_To_ByteArray(status);
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    DownloadToFileListener_progressError(pointer, ctxPointer, l_status);
                }
            });
        }

        @Override
        public void progressUpdate(final long bytesDownloaded) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    DownloadToFileListener_progressUpdate(pointer, ctxPointer, bytesDownloaded);
                }
            });
        }

        @Override
        public void progressFinish() {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    DownloadToFileListener_progressFinish(pointer, ctxPointer);
                }
            });
        }

        @Override
        public boolean equals(Object obj) {
            // Equal only to the same wrapper class with identical pointer and ctxPointer. Wrappers
            // of other listener types never match, even when they hold the same pointers.
            return (obj instanceof NativeDownloadToFileListener) &&
                    (this.pointer == ((NativeDownloadToFileListener) obj).pointer) &&
                    (this.ctxPointer == ((NativeDownloadToFileListener) obj).ctxPointer);
        }

        @Override
        public int hashCode() {
            // XOR of both hashes, consistent with equals. When pointer equals ctxPointer, for
            // example both 5, the two hashes cancel and the result is 0.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }
    }

    /**
     * Counterpart natives for streamed downloads. progressUpdate here receives the data bytes
     * instead of a count.
     */
    public static native void DownloadProgressListener_progressStart(long cppHandle, long cppData, long l_contentLength);
    public static native void DownloadProgressListener_progressError(long cppHandle, long cppData, byte[] l_status_as_byte_array);
    public static native void DownloadProgressListener_progressUpdate(long cppHandle, long cppData, byte[] l_bytes);
    public static native void DownloadProgressListener_progressFinish(long cppHandle, long cppData);

    private static class NativeDownloadProgressListener implements DownloadProgressListener {
        private final long pointer;
        private final long ctxPointer;

        NativeDownloadProgressListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public void progressStart(final long contentLength) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    DownloadProgressListener_progressStart(pointer, ctxPointer, contentLength);
                }
            });
        }

        @Override
        public void progressError(final DownloadError status) {
            final byte[] l_status = convert_DownloadError_To_ByteArray(status);
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    DownloadProgressListener_progressError(pointer, ctxPointer, l_status);
                }
            });
        }

        /**
         * The array given by the implementation is captured and passed to native code as is, with
         * no encoding or null flag.
         */
        @Override
        public void progressUpdate(final byte[] bytes) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    DownloadProgressListener_progressUpdate(pointer, ctxPointer, bytes);
                }
            });
        }

        @Override
        public void progressFinish() {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    DownloadProgressListener_progressFinish(pointer, ctxPointer);
                }
            });
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof NativeDownloadProgressListener) &&
                    (this.pointer == ((NativeDownloadProgressListener) obj).pointer) &&
                    (this.ctxPointer == ((NativeDownloadProgressListener) obj).ctxPointer);
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }
    }

    /**
     * Native receiver for connectivity changes; the boolean crosses the boundary directly.
     */
    public static native void NetworkStateListener_onConnectivityStatusChanged(long cppHandle, long cppData, boolean l_isInternetConnectionAvailable);

    /**
     * Registered and removed by pointer pair through addNetworkStateListener and
     * removeNetworkStateListener. The equals and hashCode below make those two calls match up.
     */
    private static class NativeNetworkStateListener implements NetworkStateListener {
        private final long pointer;
        private final long ctxPointer;

        NativeNetworkStateListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public void onConnectivityStatusChanged(final boolean isInternetConnectionAvailable) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    NetworkStateListener_onConnectivityStatusChanged(pointer, ctxPointer, isInternetConnectionAvailable);
                }
            });
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof NativeNetworkStateListener) &&
                    (this.pointer == ((NativeNetworkStateListener) obj).pointer) &&
                    (this.ctxPointer == ((NativeNetworkStateListener) obj).ctxPointer);
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }
    }

    /**
     * The DNS results and the failure message are passed as plain strings without the byte
     * encoding.
     */
    public static native void HostDNSResolverListener_onFailed(long cppHandle, long cppData, java.lang.String l_message);
    public static native void HostDNSResolverListener_onResolved(long cppHandle, long cppData, java.lang.String l_ips);

    private static class NativeHostDNSResolverListener implements HostDNSResolverListener {
        private final long pointer;
        private final long ctxPointer;

        NativeHostDNSResolverListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Both DNS callbacks follow the same pattern: capture the string, then call native code
         * from the runnable.
         */
        @Override
        public void onFailed(final java.lang.String message) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    HostDNSResolverListener_onFailed(pointer, ctxPointer, message);
                }
            });
        }

        @Override
        public void onResolved(final java.lang.String ips) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    HostDNSResolverListener_onResolved(pointer, ctxPointer, ips);
                }
            });
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof NativeHostDNSResolverListener) &&
                    (this.pointer == ((NativeHostDNSResolverListener) obj).pointer) &&
                    (this.ctxPointer == ((NativeHostDNSResolverListener) obj).ctxPointer);
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }
    }

    /**
     * Native receivers for HTTP completion. Each gets the byte encoding produced by the write
     * helpers, with its leading null flag.
     */
    public static native void HttpResponseHandler_handle(long cppHandle, long cppData, byte[] l_httpResponse_as_byte_array);
    public static native void HttpResponseHandler_onFailed(long cppHandle, long cppData, byte[] l_error_as_byte_array);

    private static class NativeHttpResponseHandler implements HttpResponseHandler {
        private final long pointer;
        private final long ctxPointer;

        NativeHttpResponseHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public void handle(final HttpResponse httpResponse) {
            // Encoded before handing off; a null response reaches native code as a single true
            // flag.
            final byte[] l_httpResponse = convert_HttpResponse_To_ByteArray(httpResponse);
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    HttpResponseHandler_handle(pointer, ctxPointer, l_httpResponse);
                }
            });
        }

        @Override
        public void onFailed(final NetworkError error) {
            // A null error is encoded the same way, as one true flag, so native code must handle a
            // null failure.
            final byte[] l_error = convert_NetworkError_To_ByteArray(error);
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    HttpResponseHandler_onFailed(pointer, ctxPointer, l_error);
                }
            });
        }

        @Override
        public boolean equals(Object obj) {
            // Same pointer-pair equality as the other wrappers, scoped to this class.
            return (obj instanceof NativeHttpResponseHandler) &&
                    (this.pointer == ((NativeHttpResponseHandler) obj).pointer) &&
                    (this.ctxPointer == ((NativeHttpResponseHandler) obj).ctxPointer);
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }
    }
}
