/*
 * Holds the playable ads list and parses it from a JSON array whose objects carry name and url
 * fields.
 */
package com.ellelin.mobile.api.advertising.playable;

import com.ellelin.model.annotations.ModelIgnore;
import com.ellelin.model.annotations.ModelNotNullable;
import com.ellelin.model.annotations.ModelTypeName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@ModelTypeName(value = "PlayableAdsList", property = "type")
public final class PlayableAdsList {
    /**
     * Starts empty, so entries is never null after construction or read.
     */
    @ModelNotNullable
    public List<PlayableAdsEntry> entries = new ArrayList<>();

    @ModelIgnore
    public static PlayableAdsList read(String string) throws Exception {
        PlayableAdsList result = new PlayableAdsList();
        // The text must be a top-level JSON array, or this throws; an element that is not an
        // object throws too, while a missing name or url becomes an empty string through
        // optString.
        JSONArray array = new JSONArray(string);
        for (int i = 0; i < array.length(); i++) {
            PlayableAdsEntry entry = new PlayableAdsEntry();
            entry.name = array.getJSONObject(i).optString("name");
            entry.url = array.getJSONObject(i).optString("url");
            result.entries.add(entry);
        }
        return result;
    }
}
