/*
 * Maps locale codes to promo video sources and looks up a locale's source, falling back to the
 * "en" entry.
 */
package com.ellelin.mobile.api.advertising.promo;

import java.util.Map;

public class PromoVideo {
    public final Map<String, PromoVideoSource> localizations;
    private static final String FALLBACK_LOCALE = "en";

    public PromoVideo(Map<String, PromoVideoSource> localizations) {
        this.localizations = localizations;
    }

    public PromoVideoSource getVideoForLocale(String locale) {
        PromoVideoSource val = localizations.get(locale);
        if (val == null) {
            val = localizations.get(FALLBACK_LOCALE);
        }
        // Null when neither the locale nor "en" has an entry.
        return val;
    }
}
