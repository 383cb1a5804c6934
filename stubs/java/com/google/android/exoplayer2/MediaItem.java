// Stand-in for ExoPlayer 2: a media item made from a URI.
package com.google.android.exoplayer2;

import android.net.Uri;

/**
 * Keeps only the URI; ExoPlayer's MediaItem also carries an id, metadata and more.
 */
public final class MediaItem {
    public final LocalConfiguration localConfiguration;

    private MediaItem(Uri uri) {
        localConfiguration = new LocalConfiguration(uri);
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }

    public static final class LocalConfiguration {
        public final Uri uri;

        private LocalConfiguration(Uri uri) {
            this.uri = uri;
        }
    }
}
