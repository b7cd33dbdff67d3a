// Stand-in for TakePhoto 4.x's TakePhotoImpl, which no registry serves: starts the system camera
// from a fragment and reports the saved file.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;

/**
 * The TakePhoto a fragment uses: its answers come back through the fragment's onActivityResult,
 * which must be passed on to onActivityResult here.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int REQUEST_CAPTURE = 1002;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private Uri outPutUri;

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        File file = new File(outPutUri.getPath());
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera app writes through the app's FileProvider, as a file:// uri may not leave the app
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragment.getActivity(),
                fragment.getActivity().getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) == null) {
            listener.takeFail(TResult.of(TImage.of(file.getPath())), "没有可用的相机");
            return;
        }
        fragment.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE || outPutUri == null) {
            return;
        }
        TResult result = TResult.of(TImage.of(outPutUri.getPath()));
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
        } else if (new File(outPutUri.getPath()).length() == 0) {
            listener.takeFail(result, "拍照失败");
        } else {
            listener.takeSuccess(result);
        }
    }
}
