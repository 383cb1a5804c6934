/*
 * Mutable holder for one promo video entry: the platform names it targets and its per-locale
 * sources, both starting empty.
 */
package com.ellelin.mobile.api.advertising.promo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromoVideoItem {
    public List<String> platforms = new ArrayList<>() ;
    public Map<String, PromoVideoSource> localizations = new HashMap<>();
}
