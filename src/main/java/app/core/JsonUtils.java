/*
 * Thin wrappers over org.json's opt methods that return the caller's default when a key is
 * missing.
 */
package app.core;

import org.json.JSONObject;

/** org.json's optX with the caller's default; a JSON null reads as the default string. */
public final class JsonUtils {

    public static String optString(JSONObject json, String key, String defaultValue) {
        // isNull is true both for an absent key and for a JSON null, so either one returns
        // defaultValue before optString runs.
        return json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public static long optLong(JSONObject json, String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public static double optDouble(JSONObject json, String key, double defaultValue) {
        return json.optDouble(key, defaultValue);
    }

    public static int optInt(JSONObject json, String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }
}
