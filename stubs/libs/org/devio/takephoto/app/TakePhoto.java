// Stand-in for TakePhoto 4.x's TakePhoto, which no registry serves: takes a picture with the
// system camera; the camera is a device, so nothing is cropped or compressed here.
package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;

/**
 * Picks a picture and reports it to a TakeResultListener. The host forwards its
 * onActivityResult here.
 */
public interface TakePhoto {
    /**
     * Opens the system camera, which saves the picture at outPutUri (a file Uri). The crop
     * options are accepted but not applied: the result is the picture as taken.
     */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Told the outcome of a pick. */
    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
