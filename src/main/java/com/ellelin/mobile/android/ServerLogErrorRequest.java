/*
 * Builds a form-encoded POST that reports an error along with a JSON description of the app and
 * device. The constructor turns null fields into empty strings, builds the JSON body through
 * getMessageBody, and sets it as the "error" form field next to "user". send hands the request and
 * a ServerLogResponseHandler to NativeApp.sendHttpRequest.
 */
package com.ellelin.mobile.android;

import android.os.Build;

import com.ellelin.mobile.network.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class ServerLogErrorRequest extends HttpRequest {

    private final String uid;
    private final String reason;
    private final String message;
    private final String throwable;

    public ServerLogErrorRequest(String uid, String reason, String message, String throwable) {
        super("POST");
        // Nulls become empty strings, so getMessageBody's emptiness checks leave those keys out of
        // the JSON.
        this.uid = uid != null ? uid : "";
        this.reason = reason != null ? reason : "";
        this.message = message != null ? message : "";
        this.throwable = throwable != null ? throwable : "";

        // For URL type:

        final String raw_content = "user=" + uid + "&error=" + getMessageBody();
        try {
            final String utf8_content = URLEncoder.encode(raw_content, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        // Fields are passed as alternating name and value entries: "user", the id, "error", the
        // JSON body.
        setContent(urlEncode(new String[]{"user", this.uid, "error", getMessageBody()}));
        setType("application/x-www-form-urlencoded; charset=utf-8");
    }

    /**
     * Joins up to lineCount frames, each followed by a newline, e.g. lineCount 2 on a 5-frame
     * trace yields two lines.
     */
    private static String expandTrace(StackTraceElement[] stackTrace, int lineCount) {
        String traceBody = "";
        for (int i = 0; i < Math.min(lineCount, stackTrace.length); i++) {
            StackTraceElement traceElement = stackTrace[i];
            traceBody += traceElement.toString() + "\n";
        }
        return traceBody;
    }

    private String getMessageBody() {
        return getMessageBody(uid, reason, throwable, message);
    }

    public void send() {
        NativeApp.sendHttpRequest(this, new ServerLogResponseHandler(uid, reason, throwable, message, null));
    }

    /**
     * Static so a body can be built without a request; an exception while filling the object
     * returns plain text instead of JSON.
     */
    public static String getMessageBody(String uid, String reason, String throwableStr, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", NativeApp.getAppVersion());
            jsonObject.put("android_version", Build.VERSION.SDK_INT);
            jsonObject.put("build_name", "house-hunter-2022-11-11-192222.885");

            // Optional fields are added only when non-null and non-empty.
            if ((null != uid) && !uid.isEmpty()) {
                jsonObject.put("uid", uid);
            }

            jsonObject.put("device", android.os.Build.DEVICE);
            jsonObject.put("brand", android.os.Build.BRAND);
            jsonObject.put("manufacturer", android.os.Build.MANUFACTURER);
            jsonObject.put("model", android.os.Build.MODEL);
            jsonObject.put("product", android.os.Build.PRODUCT);

            // SUPPORTED_ABIS exists from Lollipop on; older releases report only CPU_ABI and
            // CPU_ABI2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                jsonObject.put("supported_abis", new JSONArray(Build.SUPPORTED_ABIS));
            } else {
                JSONArray supportedABIS = new JSONArray();
                supportedABIS.put(Build.CPU_ABI);
                supportedABIS.put(Build.CPU_ABI2);
                jsonObject.put("supported_abis", supportedABIS);
            }

            jsonObject.put("library_abi", NativeApp.libraryAbi());

            if ((null != reason) && !reason.isEmpty()) {
                jsonObject.put("reason", reason);
            }

            if ((null != msg) && !msg.isEmpty()) {
                jsonObject.put("message", msg);
            }
            if ((null != throwableStr) && !throwableStr.isEmpty()) {
                jsonObject.put("throwable", throwableStr);
            }

        } catch (Exception e) {
            // Passing the trace length as lineCount includes every frame.
            return "caught exception: " + e.getMessage() + ", cause: " + e.getCause() + ", stack: "
                + expandTrace(e.getStackTrace(), e.getStackTrace().length);
        }
        String jsonString = jsonObject.toString();
        return jsonString;
    }

    @Override
    public String getUrl() {
        // Reports always go to this fixed endpoint.
        return "https://log-server.example/app" + "/error";
    }
}
