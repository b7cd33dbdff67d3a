// Stand-in for NoHttp 1.0's error.StorageReadWriteError, which no registry serves.
package com.yolanda.nohttp.error;

/**
 * A download failed because the file could not be written.
 */
public class StorageReadWriteError extends Exception {
    public StorageReadWriteError(String message, Throwable cause) {
        super(message, cause);
    }
}
