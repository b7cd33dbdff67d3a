// Stand-in for NoHttp 1.0's error.URLError, which no registry serves.
package com.yolanda.nohttp.error;

/**
 * A download failed because the URL is malformed.
 */
public class URLError extends Exception {
    public URLError(String message, Throwable cause) {
        super(message, cause);
    }
}
