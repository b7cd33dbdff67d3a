// Stand-in for TakePhoto 4.x's InvokeListener, which no registry serves.
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

/**
 * Asked whether a TakePhoto call may go ahead, by permission. This stand-in's TakePhotoImpl does
 * not ask (the camera app it starts holds the camera permission itself).
 */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
