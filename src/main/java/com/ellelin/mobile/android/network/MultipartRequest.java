/*
 * Builds a multipart/form-data POST body in memory. Each add call appends one part framed by the
 * boundary, and closeBody appends the closing boundary and sets the collected bytes as the request
 * content. Parts added after closeBody are not in that content, so closeBody must come last.
 */
package com.ellelin.mobile.android.network;

import com.ellelin.mobile.api.network.HttpMethodType;
import com.ellelin.mobile.api.network.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A POST with a multipart/form-data body. Fields are added in order; closeBody writes the closing
 * boundary and makes the body the request's content.
 */
public class MultipartRequest extends HttpRequest {
    private static final String LINE_END = "\r\n";

    /**
     * The boundary is the nano clock in hex and is also named in the Content-Type, so the server
     * can split the parts at it.
     */
    private final String boundary = "----" + Long.toHexString(System.nanoTime());
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartRequest() {
        super(HttpMethodType.POST);
        setType("multipart/form-data; boundary=" + boundary);
    }

    public void addFormField(String name, String value) throws IOException {
        writePartHeader("form-data; name=\"" + name + "\"", "text/plain; charset=UTF-8");
        // String.valueOf sends a null value as the text "null".
        body.write(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        write(LINE_END);
    }

    public void addBinaryField(String name, byte[] value) throws IOException {
        // The field name doubles as the filename.
        writePartHeader("form-data; name=\"" + name + "\"; filename=\"" + name + "\"", "application/octet-stream");
        body.write(value);
        write(LINE_END);
    }

    public void closeBody() {
        write("--" + boundary + "--" + LINE_END);
        setContent(body.toByteArray());
    }

    private void writePartHeader(String disposition, String contentType) {
        write("--" + boundary + LINE_END);
        write("Content-Disposition: " + disposition + LINE_END);
        write("Content-Type: " + contentType + LINE_END + LINE_END);
    }

    private void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }
}
