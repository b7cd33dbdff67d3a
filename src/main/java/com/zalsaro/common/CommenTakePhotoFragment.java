package com.zalsaro.common;

import android.content.Intent;

import com.zalsaro.controller.BaseController;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;

/**
 * A fragment that takes pictures: getTakePhoto() gives the TakePhoto to start with, and the
 * picture comes back to the subclass's takeSuccess / takeFail / takeCancel.
 */
public abstract class CommenTakePhotoFragment extends CommonFragment<BaseController>
        implements TakePhoto.TakeResultListener, InvokeListener {
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    /** The system camera app holds the camera permission itself, so no check is needed here. */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        return PermissionManager.TPermissionType.NOT_NEED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
