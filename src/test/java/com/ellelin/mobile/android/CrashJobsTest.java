/*
 * Robolectric tests of the crash and log paths, run against a MockWebServer on a local port. They
 * check three things: a fatal engine error and an uncaught thread exception both end the process;
 * a log batch is posted as multipart with the stored user id; and CrashHandler writes a JSON dump
 * and sends it again on each check until the server accepts it. setUp clears Robolectric's record
 * of killed processes, so every kill assertion sees only its own test's kills.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.provider.Settings;

import com.ellelin.mobile.android.network.RequestExecutor;
import com.welvarel.meq.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartReader;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CrashJobsTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, and the tests build their URLs through
        // server.url.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Host.start();
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void aFatalEngineErrorOrAnUncaughtExceptionEndsTheProcessThroughTheHouseHandler() throws Exception {
        NativeApp.serverLogFatalError("Fatal", "engine", "stack");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The record is cleared again so that the next assertion can pass only because of the
        // thread's exception.
        ShadowProcess.clearKilledProcesses();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // join returns after the thread has died, and by then the default uncaught handler has
        // run.
        thread.join();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The house handler keeps no dump.
        assertFalse(NativeAndroidApplication.getInstance().getFileStreamPath("crashdump").exists());
    }

    @Test
    public void aLogBatchIsPostedAsMultipartWithTheUserId() throws Exception {
        NativeApp.getPreferences().putString("USER", "player-7");
        server.enqueue(new MockResponse());
        // The request keeps its path and body; only its host becomes the local server.
        RequestExecutor executor = AndroidModules.getRequestExecutor();
        // The private client is swapped through reflection for a copy with a redirecting
        // interceptor; the finally block puts the original back so later tests are not redirected.
        Field client = RequestExecutor.class.getDeclaredField("client");
        client.setAccessible(true);
        OkHttpClient original = (OkHttpClient) client.get(executor);
        client.set(executor, original.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(server.url(chain.request().url().encodedPath())).build())).build());
        try {
            // The payload is only compared byte for byte with what the server receives.
            NativeApp.serverLogBatch(new byte[]{0x1f, (byte) 0x8b, 0});

            // takeRequest returns null when no request arrives within ten seconds, and the next
            // line then fails.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("POST /game/log/compressed HTTP/1.1", request.getRequestLine());
            String type = request.getHeader("Content-Type");
            // The boundary is the header text after "boundary=", and the offset of nine skips
            // those characters.
            MultipartReader reader = new MultipartReader(request.getBody(), type.substring(type.indexOf("boundary=") + 9));
            MultipartReader.Part userId = reader.nextPart();
            assertEquals("form-data; name=\"userId\"", userId.headers().get("Content-Disposition"));
            assertEquals("player-7", userId.body().readUtf8());
            MultipartReader.Part log = reader.nextPart();
            // Only the start is compared, so whatever follows the name, such as a filename, does
            // not matter.
            assertTrue(log.headers().get("Content-Disposition").startsWith("form-data; name=\"compressedLog\""));
            assertArrayEquals(new byte[]{0x1f, (byte) 0x8b, 0}, log.body().readByteArray());
        } finally {
            client.set(executor, original);
        }
    }

    @Test
    public void theBaseHandlerDumpsACrashAndUploadsItAtTheNextStartUntilAccepted() throws Exception {
        NativeAndroidApplication application = NativeAndroidApplication.getInstance();
        // Every device has one; Robolectric's starts without it.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // The handler is built and called directly on the test thread, so no thread has to
            // die.
            CrashHandler handler = new CrashHandler(application);
            // The cause chain gives a message that joins outer and inner with "caused by".
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("outer", new IOException("inner")));
            // Handed on to the handler in place before it.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));

            File dump = application.getFileStreamPath("crashdump");
            String saved = new String(Files.readAllBytes(dump.toPath()));
            JSONObject report = new JSONObject(saved);
            assertEquals("Uncaught java.lang.IllegalStateException", report.getString("reason"));
            assertEquals("java.lang.IllegalStateException: outer caused by java.io.IOException: inner", report.getString("message"));
            // The same placeholder comes back as the user field of the upload below.
            assertEquals("not registered", report.getString("uid"));
            assertTrue(report.getString("throwable").startsWith("java.lang.IllegalStateException: outer"));
            assertEquals(NativeApp.libraryAbi(), report.getString("app.library.abi"));

            // The responses are queued in order: the first upload gets 500 and the next gets the
            // default 200.
            server.enqueue(new MockResponse().setResponseCode(500));
            server.enqueue(new MockResponse());
            handler.setCrashReportingUrl(server.url("/game/error").toString());
            handler.checkCrashReport();
            // Waiting here makes sure the refused upload has reached the server before the second
            // check runs.
            server.takeRequest(10, TimeUnit.SECONDS);
            // Refused: the dump stays for the next start, which sends it again.
            handler.checkCrashReport();
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            // Deletion can lag behind the accepted request, so the loop polls every 10 ms and
            // fails after ten seconds.
            for (long end = System.currentTimeMillis() + 10000; dump.exists(); Thread.sleep(10)) {
                assertTrue("dump kept after upload", System.currentTimeMillis() < end);
            }

            assertEquals("POST", request.getMethod());
            // The dump travels as a URL-encoded form with user first and error second, not as
            // multipart.
            assertEquals("application/x-www-form-urlencoded; charset=utf-8", request.getHeader("Content-Type"));
            String[] form = request.getBody().readUtf8().split("&");
            assertEquals("user=not+registered", form[0]);
            // The error field decodes to exactly the JSON text saved in the dump.
            assertEquals("error=" + saved, URLDecoder.decode(form[1], "UTF-8"));
        } finally {
            // Puts back the default handler found before the test, whatever CrashHandler changed,
            // so later tests start from it.
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }
}
