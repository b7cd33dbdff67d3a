package com.zalsaro.network;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: its path (relative to the server, or absolute), its parameters (a query string in
 * the path is parsed into them) and how many seconds its answer may be served from the cache.
 */
public class UrlHelper {
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final int cacheSeconds;

    public UrlHelper(String url) {
        this(url, 0);
    }

    public UrlHelper(String url, int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
        int query = url.indexOf('?');
        this.url = query < 0 ? url : url.substring(0, query);
        if (query >= 0) {
            Uri uri = Uri.parse("http://h/?" + url.substring(query + 1));
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
    }

    /** A later value replaces an earlier one with the same key; null is sent as "". */
    public void addParam(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
    }

    public void addParams(Map<String, String> more) {
        params.putAll(more);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public int getCacheSeconds() {
        return cacheSeconds;
    }

    /** The key its answer is cached under: path and parameters. */
    public String getCacheKey() {
        return url + params;
    }
}
