/*
 * Builds a PromoVideosIndex from a JSON array, adding one PromoVideoItem per element in array
 * order. Each element's "platforms" strings are copied into the item, and each key of its
 * "localizations" object becomes a locale mapped to a new PromoVideoSource read from that key's
 * "sourceType" and "videoUri".
 */
package com.ellelin.mobile.api.advertising.promo;

import com.ellelin.model.annotations.ModelIgnore;
import com.ellelin.model.annotations.ModelNotNullable;
import com.ellelin.model.annotations.ModelTypeName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ModelTypeName(property = "type", value = "PromoVideosIndex")
public class PromoVideosIndex {

    @ModelNotNullable
    public List<PromoVideoItem> videoItems = new ArrayList<>();

    @ModelIgnore
    public static PromoVideosIndex deserialize(String json) throws Exception {
        PromoVideosIndex index = new PromoVideosIndex();
        JSONArray array = new JSONArray(json);

        for (int i = 0; i < array.length(); i++) {
            PromoVideoItem item = new PromoVideoItem();

            JSONObject obj = array.getJSONObject(i);

            JSONArray platforms = obj.getJSONArray("platforms");
            for (int j = 0; j < platforms.length(); j++) {
                item.platforms.add(platforms.getString(j));
            }

            JSONObject sources = obj.getJSONObject("localizations");

            for (Iterator iterator = sources.keys(); iterator.hasNext(); ) {
                // keys() yields a raw Iterator, hence the cast.
                String key = (String) iterator.next();

                PromoVideoSource source = new PromoVideoSource();
                source.sourceType = sources.getJSONObject(key).getString("sourceType");
                source.videoUri = sources.getJSONObject(key).getString("videoUri");
                item.localizations.put(key, source);
            }
            index.videoItems.add(item);
        }

        return index;
    }
}
