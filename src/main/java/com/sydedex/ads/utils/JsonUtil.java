package com.sydedex.ads.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {

    /**
     * Reads an asset file as UTF-8 text; null when it is missing or unreadable.
     */
    public static String getJsonFromFile(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoding happens once at the end, so a multibyte character split across two reads
            // stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.e("read asset " + fileName + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * A flat JSON object as a String map (values as text); null for empty or malformed JSON.
     */
    public static Map<String, String> getMapFromJson(String json) {
        // Null or empty input returns null without logging.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns numbers and booleans into text and nested objects into their
                // JSON text.
                map.put(key, object.optString(key));
            }
            return map;
        } catch (Exception e) {
            Logger.e("getMapFromJson failed: " + e.getMessage());
            return null;
        }
    }
}
