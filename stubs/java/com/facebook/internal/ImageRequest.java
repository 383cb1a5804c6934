package com.facebook.internal;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's ImageRequest: an image URI and the callback that
 * ImageDownloader answers once.
 */
public class ImageRequest {
    final Context context;
    final Uri imageUri;
    final Callback callback;

    private ImageRequest(Builder builder) {
        this.context = builder.context;
        this.imageUri = builder.imageUri;
        this.callback = builder.callback;
    }

    public interface Callback {
        void onCompleted(ImageResponse response);
    }

    public static class Builder {
        private final Context context;
        private final Uri imageUri;
        private Callback callback;
        private boolean allowCachedRedirects;
        private Object callerTag;

        public Builder(Context context, Uri imageUri) {
            this.context = context;
            this.imageUri = imageUri;
        }

        /**
         * Stored but never read: ImageDownloader here keeps no cache, unlike the SDK, which may
         * serve a cached redirect when this is set.
         */
        public Builder setAllowCachedRedirects(boolean allowCachedRedirects) {
            this.allowCachedRedirects = allowCachedRedirects;
            return this;
        }

        public Builder setCallerTag(Object callerTag) {
            this.callerTag = callerTag;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
