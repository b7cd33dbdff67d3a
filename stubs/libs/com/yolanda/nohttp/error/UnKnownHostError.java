// Stand-in for NoHttp 1.0's error.UnKnownHostError, which no registry serves.
package com.yolanda.nohttp.error;

/**
 * A download failed because the host name could not be resolved.
 */
public class UnKnownHostError extends Exception {
    public UnKnownHostError(String message, Throwable cause) {
        super(message, cause);
    }
}
