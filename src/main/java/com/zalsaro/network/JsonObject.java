package com.zalsaro.network;

import android.graphics.Color;
import android.text.Html;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A JSON object whose getters never throw: a missing key reads as "", 0, false, an empty list or
 * (for getJsonObject) null.
 */
public class JsonObject {
    private final JSONObject json;

    public JsonObject() {
        this(new JSONObject());
    }

    public JsonObject(JSONObject json) {
        this.json = json;
    }

    /** Invalid or empty text gives an empty object. */
    public JsonObject(String text) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public String get(String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    /** The value cut to maxLen characters, with "..." after a cut. */
    public String get(String key, int maxLen) {
        String value = get(key);
        return value.length() > maxLen ? value.substring(0, maxLen) + "..." : value;
    }

    /** get(k2) of the object under k1, "" when there is none. */
    public String getStrTwoKey(String k1, String k2) {
        JsonObject inner = getJsonObject(k1);
        return inner == null ? "" : inner.get(k2);
    }

    public int getInt(String key) {
        return json.optInt(key, 0);
    }

    public long getLong(String key) {
        return json.optLong(key, 0);
    }

    public float getFloat(String key) {
        return (float) json.optDouble(key, 0);
    }

    /** A "#rrggbb" colour, 0 when missing or not a colour. */
    public int getColor(String key) {
        try {
            return Color.parseColor(get(key));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public CharSequence getHtml(String key) {
        return Html.fromHtml(get(key));
    }

    /** An epoch-seconds field as "yyyy-MM-dd HH:mm", "" when missing. */
    public String getTime(String key) {
        return formatTime(key, "yyyy-MM-dd HH:mm");
    }

    /** An epoch-seconds field as "MM-dd", "" when missing. */
    public String getShortTime(String key) {
        return formatTime(key, "MM-dd");
    }

    private String formatTime(String key, String pattern) {
        long seconds = getLong(key);
        return seconds == 0 ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    /** The "gender" field as shown: 1 男, 2 女, else 保密. */
    public String getGender() {
        String gender = get("gender");
        return "1".equals(gender) ? "男" : "2".equals(gender) ? "女" : "保密";
    }

    public List<String> getStringList(String key) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** true for true, 1 and "1". */
    public boolean getBool(String key) {
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return "1".equals(get(key)) || "true".equals(get(key));
    }

    public JsonObject getJsonObject(String key) {
        JSONObject value = json.optJSONObject(key);
        return value == null ? null : new JsonObject(value);
    }

    /** The response's item list, key "list". */
    public List<JsonObject> getList() {
        return getList("list");
    }

    public List<JsonObject> getList(String key) {
        ArrayList<JsonObject> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new JsonObject(item));
            }
        }
        return list;
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value instanceof JsonObject ? ((JsonObject) value).json : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int length() {
        return json.length();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
