// Stand-in for NoHttp 1.0's Headers, which no registry serves: the response headers of a download.
package com.yolanda.nohttp;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Header name to values, names compared without regard to case.
 */
public class Headers extends TreeMap<String, List<String>> {
    public Headers(Map<String, List<String>> fields) {
        super(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            // HttpURLConnection files the status line under a null name.
            if (field.getKey() != null) {
                put(field.getKey(), field.getValue());
            }
        }
    }
}
