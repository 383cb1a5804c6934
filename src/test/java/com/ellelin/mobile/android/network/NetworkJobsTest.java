/*
 * Runs the engine's network calls against a local MockWebServer and reads back, from the host's
 * recorded engine calls, what each handler or listener was given. Requests are built as the engine
 * serialises them with request and string, sent with sendHttpRequest, and their answers decoded by
 * bytes, error and downloadErrorType. Downloads report start, update, finish or error lines,
 * carrying either the bytes themselves or, for file downloads, byte counts. Tests that need the
 * server start it, plain or with TLS, before Host.start, and the shared downloader configuration
 * changed in one test is put back in its finally block.
 */
package com.ellelin.mobile.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ellelin.mobile.api.network.AndroidNetworkApiProtocol;
import com.ellelin.mobile.api.network.HttpMethodType;
import com.ellelin.mobile.api.network.errors.DownloadErrorType;
import com.ellelin.mobile.api.network.errors.NetworkErrorType;
import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * The network jobs as the engine reaches them: AndroidNetworkApiProtocol, AndroidModules' network
 * api, RequestExecutor, Downloader and the connectivity receiver, against MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * Prefix of each recorded call of the network protocol; the ids in the awaited lines are the
     * pair given with each call.
     */
    private static final String P = "AndroidNetworkApiProtocol.";

    /**
     * JUnit builds a new instance for each test, so each test gets its own server on a fresh port,
     * shut down in stop.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    @Test
    public void getWithQueryAndHeadersReachesTheHandlerOverHttps() throws Exception {
        // The server speaks only https here, so the plain http url succeeding proves the scheme
        // was rewritten.
        startTls();
        server.enqueue(new MockResponse().setBody("ok").setHeader("Content-Type", "text/plain"));
        Host.start();
        int h = AndroidNetworkApiProtocol.link();

        // The configuration is secure: only the scheme turns into https, not the "http" after it.
        AndroidNetworkApiProtocol.sendHttpRequest(h, request(HttpMethodType.GET, url("/httpdocs"),
                "q=a b&next=http://x&flag", null, "X-Game", "1"), 1, 2);

        DataInputStream in = Host.bytes(Host.await(P + "HttpResponseHandler_handle(1, 2, "));
        RecordedRequest sent = server.takeRequest();
        assertTrue(sent.getRequestUrl().isHttps());
        // The space in the query becomes + and the nested url's colon and slashes are
        // percent-encoded, while the bare flag keeps no = sign.
        assertEquals("GET /httpdocs?q=a+b&next=http%3A%2F%2Fx&flag HTTP/1.1", sent.getRequestLine());
        assertEquals("1", sent.getHeader("X-Game"));
        // The handle line carries a null flag, the status, the body with its own null flag and
        // length, then the content type and the status message.
        assertFalse(in.readBoolean());
        assertEquals(200, in.readInt());
        assertEquals("ok", new String(bytes(in)));
        assertEquals("text/plain", Host.string(in));
        assertEquals("OK", Host.string(in));
    }

    @Test
    public void postSendsItsBodyAndContentType() throws Exception {
        startTls();
        server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));
        Host.start();
        int h = AndroidNetworkApiProtocol.link();

        AndroidNetworkApiProtocol.sendHttpRequest(h, request(HttpMethodType.POST, url("/score"),
                "{\"a\":1}", "application/json", "X-Game", "2"), 3, 4);

        DataInputStream in = Host.bytes(Host.await(P + "HttpResponseHandler_handle(3, 4, "));
        RecordedRequest sent = server.takeRequest();
        assertEquals("POST", sent.getMethod());
        // The body and the given type reach the server unchanged, the type as the Content-Type
        // header.
        assertEquals("{\"a\":1}", sent.getBody().readUtf8());
        assertEquals("application/json", sent.getHeader("Content-Type"));
        assertEquals("2", sent.getHeader("X-Game"));
        assertFalse(in.readBoolean());
        assertEquals(201, in.readInt());
        assertEquals("made", new String(bytes(in)));
    }

    @Test
    public void aNon2xxAnswerAndARefusedConnectionReachTheErrorCallback() throws Exception {
        startTls();
        server.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
        Host.start();
        int h = AndroidNetworkApiProtocol.link();

        AndroidNetworkApiProtocol.sendHttpRequest(h, request(HttpMethodType.GET, url("/x"), "", null), 5, 6);
        // A 404 counts as an HTTP error even with a body; the two spaces are the empty description
        // between type and code.
        assertEquals("HTTP_ERROR  404", error(Host.await(P + "HttpResponseHandler_onFailed(5, 6, ")));

        AndroidNetworkApiProtocol.sendHttpRequest(h, request(HttpMethodType.GET,
                "http://127.0.0.1:" + closedPort() + "/x", "", null), 7, 8);
        assertTrue(error(Host.await(P + "HttpResponseHandler_onFailed(7, 8, ")).startsWith("SOCKET_ERROR "));
    }

    @Test
    public void downloadToMemoryComesInChunksOrWhole() throws Exception {
        start();
        server.enqueue(new MockResponse().setBody("0123456789"));
        server.enqueue(new MockResponse().setBody("0123456789"));
        Host.start();
        int h = AndroidNetworkApiProtocol.link();

        // With a chunk size of 4, the 10-byte body arrives as updates of 4, 4 and 2 bytes after a
        // start line giving the length 10; with 4096 it comes as one update.
        AndroidNetworkApiProtocol.download(h, url("/a"), 4, 11, 12);
        Host.await(P + "DownloadProgressListener_progressFinish(11, 12)");
        AndroidNetworkApiProtocol.download(h, url("/b"), 4096, 21, 22);
        Host.await(P + "DownloadProgressListener_progressFinish(21, 22)");

        String l = P + "DownloadProgressListener_progress";
        assertEquals(Arrays.asList(l + "Start(11, 12, 10)", l + "Update(11, 12, 30313233)",
                l + "Update(11, 12, 34353637)", l + "Update(11, 12, 3839)", l + "Finish(11, 12)",
                l + "Start(21, 22, 10)", l + "Update(21, 22, 30313233343536373839)", l + "Finish(21, 22)"),
                Host.lines(l));
    }

    @Test
    public void downloadToFileWritesTheBodyToThePathTheEngineGives() throws Exception {
        start();
        server.enqueue(new MockResponse().setBody("0123456789"));
        MainActivity activity = Host.start();
        int h = AndroidNetworkApiProtocol.link();
        File file = new File(activity.getFilesDir(), "level.bin");

        // The engine's third argument is 0 here: the body comes in one piece.
        AndroidNetworkApiProtocol.download(h, url("/level"), file.getPath(), 0, 31, 32);

        Host.await(P + "DownloadToFileListener_progressFinish(31, 32)");
        String l = P + "DownloadToFileListener_progress";
        // The file listener's update gives the count of bytes written, 10, not the bytes
        // themselves, and the file holds the full body.
        assertEquals(Arrays.asList(l + "Start(31, 32, 10)", l + "Update(31, 32, 10)", l + "Finish(31, 32)"),
                Host.lines(l));
        assertEquals("/level", server.takeRequest().getPath());
        assertEquals("0123456789", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void chunkedFileProgressIsARunningTotalAndAnUnknownLengthComesFromTheHeader() throws Exception {
        start();
        server.enqueue(new MockResponse().setBody("0123456789"));
        Buffer gzip = new Buffer();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip.outputStream())) {
            out.write("hello".getBytes());
        }
        // The body is the gzip stream of the five bytes of hello, and the custom header states
        // that decompressed length.
        server.enqueue(new MockResponse().setBody(gzip).setHeader("Content-Encoding", "gzip")
                .setHeader("Custom-Decompressed-Length", "5"));
        MainActivity activity = Host.start();
        int h = AndroidNetworkApiProtocol.link();

        // File progress is a running total: chunks of 4, 4 and 2 bytes give updates of 4, 8 and
        // 10.
        AndroidNetworkApiProtocol.download(h, url("/f"), new File(activity.getFilesDir(), "f").getPath(), 4, 41, 42);
        Host.await(P + "DownloadToFileListener_progressFinish(41, 42)");
        // The shared client decodes gzip, so the length is unknown and the header gives it.
        AndroidNetworkApiProtocol.download(h, url("/g"), 4, 43, 44);
        Host.await(P + "DownloadProgressListener_progressFinish(43, 44)");

        assertEquals(Arrays.asList(P + "DownloadToFileListener_progressUpdate(41, 42, 4)",
                P + "DownloadToFileListener_progressUpdate(41, 42, 8)",
                P + "DownloadToFileListener_progressUpdate(41, 42, 10)"),
                Host.lines(P + "DownloadToFileListener_progressUpdate"));
        String l = P + "DownloadProgressListener_progress";
        // The decoded five bytes come as chunks of 4 and 1 after a start line with length 5.
        assertEquals(Arrays.asList(l + "Start(43, 44, 5)", l + "Update(43, 44, 68656c6c)", l + "Update(43, 44, 6f)",
                l + "Finish(43, 44)"), Host.lines(l));
    }

    @Test
    public void downloadFailuresReachTheListener() throws Exception {
        start();
        server.enqueue(new MockResponse().setResponseCode(404));
        MainActivity activity = Host.start();
        int h = AndroidNetworkApiProtocol.link();

        AndroidNetworkApiProtocol.download(h, url("/missing"), 0, 51, 52);
        DataInputStream in = Host.bytes(Host.await(P + "DownloadProgressListener_progressError(51, 52, "));
        // A 404 download is reported as UNEXPECTED_STATUS_CODE, with a message naming the code.
        assertEquals(DownloadErrorType.UNEXPECTED_STATUS_CODE, downloadErrorType(in));
        assertTrue(Host.string(in).contains("code=404"));

        // A path that is a folder cannot be written: the url is not fetched.
        AndroidNetworkApiProtocol.download(h, url("/level"), activity.getFilesDir().getPath(), 0, 53, 54);
        in = Host.bytes(Host.await(P + "DownloadToFileListener_progressError(53, 54, "));
        assertEquals(DownloadErrorType.IO_EXCEPTION, downloadErrorType(in));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void networkStateFollowsConnectivityBroadcasts() throws Exception {
        start();
        MainActivity activity = Host.start();
        int h = AndroidNetworkApiProtocol.link();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The default connectivity state counts as available.
        assertTrue(AndroidNetworkApiProtocol.isNetworkAvailable(h));
        AndroidNetworkApiProtocol.addNetworkStateListener(h, 61, 62);

        // A null active network plus the connectivity broadcast makes the receiver report offline
        // to listener 61, 62.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.await(P + "NetworkStateListener_onConnectivityStatusChanged(61, 62, false)");
        assertFalse(AndroidNetworkApiProtocol.isNetworkAvailable(h));
        // Offline, a request fails at once and never goes out.
        AndroidNetworkApiProtocol.sendHttpRequest(h, request(HttpMethodType.GET, url("/x"), "", null), 63, 64);
        assertEquals("CONNECTION_LOST Connection lost 0", error(Host.await(P + "HttpResponseHandler_onFailed(63, 64, ")));

        // After the removal, only 65, 66 should hear the change back to wifi.
        AndroidNetworkApiProtocol.removeNetworkStateListener(h, 61, 62);
        AndroidNetworkApiProtocol.addNetworkStateListener(h, 65, 66);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.await(P + "NetworkStateListener_onConnectivityStatusChanged(65, 66, true)");
        assertTrue(AndroidNetworkApiProtocol.isNetworkAvailable(h));
        // One line for 61, 62 shows the removed listener missed the second broadcast, and a
        // request count of zero shows the offline request never left.
        assertEquals(1, Host.lines(P + "NetworkStateListener_onConnectivityStatusChanged(61, 62").size());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void theDownloaderRetriesAndTimesOutAsUpdateDownloaderConfigSets() throws Exception {
        start();
        Host.start();
        int h = AndroidNetworkApiProtocol.link();
        try {
            // As BaseActivity configures it, the downloader retries when the server drops a pooled
            // connection.
            server.enqueue(new MockResponse().setBody("seed"));
            // The seed response leaves a pooled connection; the next request reuses it, the server
            // drops it after reading the request, and the retry on a new connection gets ok.
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
            server.enqueue(new MockResponse().setBody("ok"));
            AndroidNetworkApiProtocol.download(h, url("/a"), 0, 71, 72);
            Host.await(P + "DownloadProgressListener_progressFinish(71, 72)");
            AndroidNetworkApiProtocol.download(h, url("/b"), 0, 73, 74);
            Host.await(P + "DownloadProgressListener_progressUpdate(73, 74, 6f6b)");

            // No retry, connect timeout 5 s, read timeout 0.2 s.
            AndroidNetworkApiProtocol.updateDownloaderConfig(h, false, 5000, 200, 1000, 5, 1000);
            server.enqueue(new MockResponse().setBody("seed"));
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
            AndroidNetworkApiProtocol.download(h, url("/c"), 0, 75, 76);
            Host.await(P + "DownloadProgressListener_progressFinish(75, 76)");
            // Without retry, the same dropped pooled connection ends the /d download with
            // IO_EXCEPTION.
            AndroidNetworkApiProtocol.download(h, url("/d"), 0, 77, 78);
            assertEquals(DownloadErrorType.IO_EXCEPTION,
                    downloadErrorType(Host.bytes(Host.await(P + "DownloadProgressListener_progressError(77, 78, "))));
            // Headers held back one second exceed the 0.2 second read timeout, giving TIMED_OUT.
            server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS));
            AndroidNetworkApiProtocol.download(h, url("/e"), 0, 79, 80);
            assertEquals(DownloadErrorType.TIMED_OUT,
                    downloadErrorType(Host.bytes(Host.await(P + "DownloadProgressListener_progressError(79, 80, "))));
        } finally {
            // Back to BaseActivity's downloader configuration for the other tests.
            AndroidNetworkApiProtocol.updateDownloaderConfig(h, true, 10000, 10000, 10000, 5, 300000);
        }
    }

    @Test
    public void dnsResolveAnswersNotSupported() {
        Host.start();
        int h = AndroidNetworkApiProtocol.link();

        // Even localhost fails, with the Not supported message.
        AndroidNetworkApiProtocol.resolveDNS(h, "localhost", 81, 82);

        Host.await(P + "HostDNSResolverListener_onFailed(81, 82, \"Not supported\")");
    }

    private void start() throws IOException {
        // Binds to loopback on port 0, so the system picks a free port that url reads back.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /**
     * Serves https with the certificate of the trust store the test JVM is given (pom.xml).
     */
    private void startTls() throws Exception {
        // Both the store path and its password come from system properties, and a missing password
        // property makes toCharArray throw NullPointerException. The key and certificate are read
        // under the alias server.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        X509Certificate certificate = (X509Certificate) keys.getCertificate("server");
        HeldCertificate held = new HeldCertificate(
                new KeyPair(certificate.getPublicKey(), (PrivateKey) keys.getKey("server", password)), certificate);
        // false means no tunnel proxy; the server presents the held certificate, which the
        // client's trust store holds.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory(), false);
        // Limiting the server to HTTP/1.1 keeps the recorded request line ending in HTTP/1.1, as
        // asserted.
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        start();
    }

    private String url(String path) {
        // The scheme is plain http; the https in the first test comes from the client's
        // configuration.
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private static int closedPort() throws IOException {
        // Port 0 with a backlog of 1 takes a free port, and closing the socket on return frees it
        // again.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /**
     * An HttpRequest as the engine writes it: null flag, timeout, content, url, type, headers
     * (name, value pairs), method.
     */
    private static byte[] request(HttpMethodType method, String url, String content, String type,
                                  String... headers) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The outer null flag and a timeout of 0 come first.
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeBoolean(false);
        // Content is written one byte per char with its char count as length, so it must hold only
        // one-byte characters.
        out.writeInt(content.length());
        out.writeBytes(content);
        string(out, url);
        string(out, type);
        out.writeBoolean(false);
        // Headers go as name, value pairs, so headers must have an even length; an odd one throws
        // at headers[i + 1].
        out.writeInt(headers.length / 2);
        for (int i = 0; i < headers.length; i += 2) {
            out.writeBoolean(false);
            string(out, headers[i]);
            string(out, headers[i + 1]);
        }
        out.writeBoolean(false);
        // The method is sent as its enum ordinal, so the engine must read it in HttpMethodType's
        // order.
        out.writeInt(method.ordinal());
        return bytes.toByteArray();
    }

    private static void string(DataOutputStream out, String value) throws IOException {
        // A null string is only the true flag; otherwise the length in chars follows, then two
        // bytes per char.
        out.writeBoolean(value == null);
        if (value != null) {
            out.writeInt(value.length());
            out.writeChars(value);
        }
    }

    private static byte[] bytes(DataInputStream in) throws IOException {
        // Fails if the engine sent a null byte array; the length then sizes the array, which is
        // read in full.
        assertFalse(in.readBoolean());
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }

    /**
     * A NetworkError line as "TYPE description code".
     */
    private static String error(String line) throws IOException {
        DataInputStream in = Host.bytes(line);
        // Two null flags, both expected false, come before the error type's ordinal, then the
        // description and the numeric code.
        assertFalse(in.readBoolean());
        assertFalse(in.readBoolean());
        NetworkErrorType type = NetworkErrorType.values()[in.readInt()];
        return type + " " + Host.string(in) + " " + in.readInt();
    }

    private static DownloadErrorType downloadErrorType(DataInputStream in) throws IOException {
        assertFalse(in.readBoolean());
        assertFalse(in.readBoolean());
        // Leaves the stream at the field after the type, which for the 404 case is the message.
        return DownloadErrorType.values()[in.readInt()];
    }
}
