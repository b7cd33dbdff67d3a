package com.zalsaro.common;

import android.content.Intent;

import com.zalsaro.controller.BaseController;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;

/**
 * A fragment that takes pictures: getTakePhoto() gives the TakePhoto to start with, and the
 * picture comes back to the subclass's takeSuccess / takeFail / takeCancel.
 */
public abstract class CommenTakePhotoFragment extends CommonFragment<BaseController>
        implements TakePhoto.TakeResultListener {
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
