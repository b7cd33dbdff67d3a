// Stand-in for NoHttp 1.0's error.TimeoutError, which no registry serves.
package com.yolanda.nohttp.error;

/**
 * A download failed because connecting or reading timed out.
 */
public class TimeoutError extends Exception {
    public TimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
