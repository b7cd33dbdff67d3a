// Stand-in for TakePhoto 4.x's PermissionManager, which no registry serves: only its answer type.
package org.devio.takephoto.permission;

/**
 * Holds the answer type of InvokeListener.invoke.
 */
public class PermissionManager {
    /** Whether a call may go ahead: granted, refused, waiting for the user, or needing none. */
    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED, ONLY_CAMERA_DENIED, ONLY_STORAGE_DENIED
    }
}
