/*
 * Stand-in for AppAuth's JsonUtil (net.openid.appauth), written for this project's callers: the
 * put, putIfNotNull and getStringIfDefined forms they use.
 */
package net.openid.appauth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static void put(JSONObject json, String field, String value) {
        putValue(json, field, requireValue(field, value));
    }

    public static void put(JSONObject json, String field, int value) {
        putValue(json, field, value);
    }

    public static void put(JSONObject json, String field, JSONObject value) {
        putValue(json, field, requireValue(field, value));
    }

    public static void put(JSONObject json, String field, JSONArray value) {
        putValue(json, field, requireValue(field, value));
    }

    public static void putIfNotNull(JSONObject json, String field, String value) {
        if (value != null) {
            putValue(json, field, value);
        }
    }

    private static Object requireValue(String field, Object value) {
        if (value == null) {
            throw new NullPointerException("value must not be null: " + field);
        }
        return value;
    }

    private static void putValue(JSONObject json, String field, Object value) {
        try {
            json.put(field, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the field is absent; a JSON null or another type is read as text. */
    public static String getStringIfDefined(JSONObject json, String field) throws JSONException {
        if (!json.has(field)) {
            return null;
        }
        return json.getString(field);
    }
}
