package com.facebook.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Facebook SDK's ImageDownloader. It keeps no cache: each request reads its URI
 * (http, https, file or content) on a background thread, decodes it, and answers the callback once
 * on the main thread, with no bitmap when the URI is missing or cannot be read or decoded.
 */
public final class ImageDownloader {
    private ImageDownloader() {
    }

    public static void downloadAsync(ImageRequest request) {
        if (request == null) {
            return;
        }
        new Thread(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try (InputStream in = open(request)) {
                bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    error = new IOException("Cannot decode " + request.imageUri);
                }
            } catch (Exception e) {
                error = e;
            }
            ImageResponse response = new ImageResponse(error, bitmap);
            if (request.callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> request.callback.onCompleted(response));
            }
        }, "ImageDownloader").start();
    }

    private static InputStream open(ImageRequest request) throws IOException {
        if (request.imageUri == null) {
            throw new IOException("No image URI");
        }
        String scheme = request.imageUri.getScheme();
        if ("content".equals(scheme) || "file".equals(scheme)) {
            return request.context.getContentResolver().openInputStream(request.imageUri);
        }
        return new java.net.URL(request.imageUri.toString()).openStream();
    }
}
