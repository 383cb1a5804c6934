package com.facebook.internal;

import android.graphics.Bitmap;

/**
 * Stand-in for the Facebook SDK's ImageResponse: the decoded bitmap, or null with the error.
 */
public class ImageResponse {
    private final Exception error;
    private final Bitmap bitmap;

    ImageResponse(Exception error, Bitmap bitmap) {
        this.error = error;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
