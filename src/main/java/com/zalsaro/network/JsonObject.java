package com.zalsaro.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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

    public int getInt(String key) {
        return json.optInt(key, 0);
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
