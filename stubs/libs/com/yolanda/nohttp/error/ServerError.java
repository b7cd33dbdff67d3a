// Stand-in for NoHttp 1.0's error.ServerError, which no registry serves.
package com.yolanda.nohttp.error;

/**
 * A download failed because the server answered with an HTTP error status.
 */
public class ServerError extends Exception {
    public ServerError(String message, Throwable cause) {
        super(message, cause);
    }
}
