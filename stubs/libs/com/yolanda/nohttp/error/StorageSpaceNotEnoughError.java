// Stand-in for NoHttp 1.0's error.StorageSpaceNotEnoughError, which no registry serves.
package com.yolanda.nohttp.error;

/**
 * A download failed because the folder has less free space than the file needs.
 */
public class StorageSpaceNotEnoughError extends Exception {
    public StorageSpaceNotEnoughError(String message, Throwable cause) {
        super(message, cause);
    }
}
