/*
 * Base for playable callbacks tied to one entry. onError is final: it logs the error, using a
 * fallback message that names the entry when the error text is empty, logs any non-empty warning,
 * then calls the subclass's processOnError. Both messages go out at info level.
 */
package com.ellelin.mobile.api.advertising.playable;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.PlayableListener;
import com.ellelin.mobile.sucre.Strings;

public abstract class PlayableAdsListener implements PlayableListener {
    private final Log log = AndroidLog.forClass(getClass());

    private final static String MESSAGE_ERROR_FALLBACK = "Received empty or null error, while playing: {}";
    private final static String MESSAGE_ERROR = "Playable error: {}";
    private final static String MESSAGE_WARNING = "Playable warning: {}";

    private final String playableName;

    protected PlayableAdsListener(PlayableAdsEntry adsEntry) {
        // Only the name is kept, read at construction; adsEntry must not be null.
        playableName = adsEntry.name;
    }

    @Override
    public final void onError(AdvertisingError type, String error, String warning) {
        // Empty or null error text is replaced, so the log always names what failed.
        if (Strings.isEmpty(error)) {
            error = Strings.format(MESSAGE_ERROR_FALLBACK, playableName);
        }
        log.info(Strings.format(MESSAGE_ERROR, error));

        if (!Strings.isEmpty(warning)) {
            log.info(Strings.format(MESSAGE_WARNING, warning));
        }

        // Runs on every error, after the messages are logged.
        processOnError();
    }

    public abstract void processOnError();
}
