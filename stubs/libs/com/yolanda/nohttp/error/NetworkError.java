// Stand-in for NoHttp 1.0's error.NetworkError, which no registry serves.
package com.yolanda.nohttp.error;

/**
 * A download failed because the connection failed or broke off while reading.
 */
public class NetworkError extends Exception {
    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
