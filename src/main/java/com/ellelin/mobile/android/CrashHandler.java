/*
 * Installs itself as the process-wide default uncaught-exception handler when constructed, and
 * keeps the previous handler so it can delegate to it. On a crash it builds a JSON report from the
 * device info plus the reason, message, user id and stack trace, and writes the report to a
 * private file named by CRASHDUMP_FILENAME. On a later start, checkCrashReport reads that file on
 * a background executor and posts it form-encoded to the reporting URL. The file is deleted only
 * after a successful response, so an upload that fails is tried again on the next launch.
 * onUncaughtException lets other code record a fatal error the same way and then end the process.
 */
package com.ellelin.mobile.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.utils.async.AsyncExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final Log LOG = AndroidLog.forClass(CrashHandler.class);
    private static final String CRASHDUMP_FILENAME = "crashdump";
    private final NativeAndroidApplication application;
    /**
     * The handler that was installed before this one; uncaughtException passes the throwable on to
     * it after the dump is written.
     */
    private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    /**
     * Read at send time through getCrashReportingUrl, so setCrashReportingUrl affects any upload
     * that has not yet built its request.
     */
    private String url = "https://game-server.example/game/error";

    CrashHandler(NativeAndroidApplication application) {
        this.application = application;
        // Must be read before the set call below, or this object would record itself as the
        // previous handler and call itself when it delegates.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Gives "ClassName: message", or only the class name when there is no message. For example,
     * new IllegalStateException("bad") gives "java.lang.IllegalStateException: bad".
     */
    private static String getMessage(Throwable t) {
        String message = t.getMessage();
        if (message != null) {
            return t.getClass().getName() + ": " + message;
        }
        return t.getClass().getName();
    }

    /**
     * The device info seeds the object, and the four put calls add to it, overwriting any keys
     * with the same name; a JSONException drops the report without writing anything.
     */
    private void createCrashReport(String reason, String message, String stackTrace) {
        try {
            JSONObject crashReport = new JSONObject(application.getDeviceApi().getInfo());
            crashReport.put("reason", reason);
            // A null message is stored as JSON null, because org.json's put with a plain null
            // removes the key instead.
            crashReport.put("message", message == null ? JSONObject.NULL : message);
            crashReport.put("uid", getUserId());
            crashReport.put("throwable", stackTrace);
            saveCrashReport(crashReport);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Reads "USER" from the preferences file named after the package, defaulting to "not
     * registered"; NativeApp.serverLogBatch uses the same key and default.
     */
    private String getUserId() {
        return application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE)
                .getString("USER", "not registered");
    }

    /**
     * The buffer is sized from the file length; any exception returns null, and sendCrashReport
     * then returns without sending.
     */
    private byte[] loadCrashReport(File file) {
        try (InputStream input = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            input.read(bytes);
            return bytes;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * MODE_PRIVATE replaces an earlier dump, so only the latest crash is kept until it is
     * uploaded; write errors are ignored.
     */
    private void saveCrashReport(JSONObject crashReport) {
        try (OutputStream output = application.openFileOutput(CRASHDUMP_FILENAME, Context.MODE_PRIVATE)) {
            output.write(crashReport.toString().getBytes());
        } catch (IOException ignored) {
        }
    }

    private void sendCrashReport(byte[] crashReport) {
        if (crashReport == null) {
            return;
        }
        Response crashReportResponse = null;
        try {
            // Both values are URL-encoded as UTF-8, e.g.
            // user=not+registered&error=%7B%22reason%22..., matching the form content type set
            // below.
            String content = String.format(
                    "user=%s&error=%s",
                    encode(getUserId()),
                    encode(new String(crashReport))
            );
            Request.Builder request = new Request.Builder();
            request.url(getCrashReportingUrl());
            request.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), content));
            // A blocking call; checkCrashReport runs it on an AsyncExecutor thread rather than on
            // the caller's thread.
            crashReportResponse = AndroidModules.getOkHttpClient().newCall(request.build()).execute();
            // The dump is removed only on a 2xx response; on any other status or an exception it
            // stays for the next launch.
            if (crashReportResponse.isSuccessful()) {
                application.deleteFile(CRASHDUMP_FILENAME);
            }
        } catch (Exception ignore) {
        } finally {
            // Closes the response in every case to release its connection; errors from close are
            // swallowed.
            if (crashReportResponse != null) {
                try {
                    crashReportResponse.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Does nothing when no dump exists; otherwise both the file read and the network call run on
     * AsyncExecutor.
     */
    void checkCrashReport() {
        final File file = application.getFileStreamPath(CRASHDUMP_FILENAME);
        if (file.exists()) {
            AsyncExecutor.INSTANCE.submit(() -> {
                byte[] crashReport = loadCrashReport(file);
                sendCrashReport(crashReport);
                return null;
            });
        }
    }

    public String getCrashReportingUrl() {
        return url;
    }

    /**
     * The entry point for fatal errors reported through NativeApp.serverLogFatalError. It writes
     * the dump and ends the process without calling the previous handler; System.exit(10) runs
     * only if killProcess returns.
     */
    void onUncaughtException(String reason, String message, String stackTrace) {
        LOG.error("{}: {}", new Object[]{reason, message});
        createCrashReport(reason, message, stackTrace);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    public void setCrashReportingUrl(String url) {
        this.url = url;
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        // For example "Uncaught java.lang.NullPointerException".
        String reason = "Uncaught " + throwable.getClass().getName();
        LOG.error(reason, throwable);
        String message = getMessage(throwable);
        String stacktrace = android.util.Log.getStackTraceString(throwable);
        Throwable exc = throwable;
        // Walks the whole cause chain. Example: a RuntimeException("load") wrapping an
        // IOException("disk") gives "java.lang.RuntimeException: load caused by
        // java.io.IOException: disk".
        while (exc.getCause() != null) {
            exc = exc.getCause();
            message += " caused by " + getMessage(exc);
        }
        createCrashReport(reason, message, stacktrace);
        // The dump is written first because delegating normally ends the process.
        defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
    }
}
