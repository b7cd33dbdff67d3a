/*
 * Popup that shows one image in a zoomable view, lets the user turn it in 90-degree steps and
 * hands the current bitmap to a save callback. The path constructor loads the image. A path
 * starting with "http" is fetched through the image loader, written to a PNG in the image cache on
 * an IO thread, and then shown on the main thread. Any other path is decoded straight from disk.
 * Each rotation decodes that disk copy again on an IO thread, capped at screen size, so imageFile
 * must be set before a rotation can replace the bitmap. createView looks up the views and wires
 * the rotate and save taps to onClick.
 */
package com.zalsaro.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.util.Utils;
import com.picasso.gallery.widget.zoonview.PhotoView;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 图片编辑对话框
 */

public class PhotoEditPop extends BasePop implements View.OnClickListener {
    private PhotoView photoView;
    private ImageView ivRotate;
    private TextView tvSave;
    private TextView tvQuit;
    private SaveImg saveCallback;
    /**
     * Disk copy of the image. It stays null until a remote fetch finishes writing it; while it is
     * null, a rotation only turns the view and decodes nothing.
     */
    private File imageFile;
    /**
     * Bitmap that is shown and later passed to onSave. Each accepted rotation result replaces it,
     * and it is null until loading completes.
     */
    private Bitmap bitmap;
    private ProgressBar progressBar;
    /**
     * Running total of rotation taps times 90. It is never wrapped, so callers reduce it modulo
     * 360: five taps give 450, which is an angle of 90.
     */
    private int rotation = 0;

    public PhotoEditPop(Activity activity) {
        super(activity);
        popupWindow.setOutsideTouchable(false);
    }

    public PhotoEditPop(Activity activity, String imgUrlPath) {
        this(activity);
        // A null or empty path leaves the view blank, with imageFile and bitmap both null.
        // photoView and progressBar must already have been set by createView before this line.
        if (!TextUtils.isEmpty(imgUrlPath)) {
            //处理是url的情况
            if (imgUrlPath.startsWith("http") || imgUrlPath.startsWith("https")) {
                progressBar.setVisibility(View.VISIBLE);
                // The fetched bitmap is shown only after it has also been saved to disk, because
                // rotation decodes from that copy.
                AppImageLoader.fetchBitmap(activity, Utils.getFullUrl(imgUrlPath), R.drawable.default_image, new AppImageLoader.OnGetBitmap() {
                    @Override
                    public boolean onBitmapReady(final Bitmap bitmap) {
                        //转化为磁盘中的图片文件
                        Observable.create(new Observable.OnSubscribe<File>() {
                                    @Override
                                    public void call(Subscriber<? super File> subscriber) {
                                        // The name is the current time in milliseconds plus .png,
                                        // under the image cache directory. This runs on the IO
                                        // scheduler set below, and an exception thrown here
                                        // reaches the error action.
                                        String filePath = Utils.saveBitmap(Utils.getImageCacheDir() + System.currentTimeMillis() + ".png", bitmap);
                                        subscriber.onNext(new File(filePath));
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<File>() {
                                    @Override
                                    public void call(File file) {
                                        // imageFile, bitmap and the drawable are all set together
                                        // on the main thread, so the view, the disk copy and the
                                        // bitmap handed to save stay in step.
                                        imageFile = file;
                                        PhotoEditPop.this.bitmap = bitmap;
                                        photoView.setImageDrawable(new BitmapDrawable(bitmap));
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        progressBar.setVisibility(View.GONE);
                                        CustomToast.show("加载失败", Gravity.CENTER);
                                    }
                                });
                        return false;
                    }
                    @Override
                    public boolean onLoadFailed(Drawable drawable) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast.show("加载失败", Gravity.CENTER);
                        return false;
                    }
                });
            } else {
                //处理为本地的情况
                progressBar.setVisibility(View.VISIBLE);
                // A local path is decoded synchronously on the calling thread at full resolution,
                // with no size cap as in rotateImage.
                imageFile = new File(imgUrlPath);
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                photoView.setImageDrawable(new BitmapDrawable(bitmap));
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the view at once and resets the zoom to 1. Then, only if a disk copy exists, it
     * decodes a rotated copy bounded by the screen size off the main thread and swaps it in.
     */
    private void rotateImage(final int degrees) {
        photoView.setRotationTo(degrees);
        photoView.setScale(1.0f);
        if (imageFile != null) {
            Observable.create(new Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(Subscriber<? super Bitmap> subscriber) {
                    subscriber.onNext(
                            com.picasso.gallery.utils.Utils.decodeRotatedBitmap(imageFile.getAbsolutePath(), degrees,
                            HSApplication.getScreenWidth(), HSApplication.getScreenHeight()));
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bmp) {
                            // Drops results from taps that a later tap has replaced. After two
                            // quick taps, rotation is 180 when the first decode (degrees 90)
                            // returns, so 90 != 180 and only the second result is shown.
                            if (degrees != rotation % 360) {
                                return;
                            }
                            bitmap = bmp;
                            photoView.setImageDrawable(new BitmapDrawable(bitmap));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (degrees != rotation % 360) {
                                return;
                            }
                            // Only a failure from the latest tap is reported: the last accepted
                            // bitmap is set back on the view and a toast shows the error.
                            photoView.setImageDrawable(new BitmapDrawable(bitmap));
                            CustomToast.show("加载失败", Gravity.CENTER);
                        }
                    });
        }
    }

    @Override
    public Animation createAnimation() {
        return null;
    }

    public void setSaveCallback(SaveImg callback) {
        saveCallback = callback;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_photo_edit, null);
        ivRotate = (ImageView) view.findViewById(R.id.iv_rotate);
        tvSave = (TextView) view.findViewById(R.id.tv_photo_save);
        tvQuit = (TextView) view.findViewById(R.id.tv_photo_edit_quit);
        photoView = (PhotoView) view.findViewById(R.id.iv_source_photo);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        tvSave.setOnClickListener(this);
        photoView.setZoomable(true);
        tvQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quit closes the popup without calling the save callback.
                dismiss();
            }
        });
        ivRotate.setOnClickListener(this);
        return view;
    }

    @Override
    public View createFooter() {
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view == ivRotate) {
            // Each tap adds a quarter turn, and the modulo limits the angle to 0, 90, 180 or 270.
            rotation += 90;
            rotateImage(rotation % 360);
        } else if (view == tvSave) {
            // With no callback, a save tap does nothing and the popup stays open. With one, the
            // popup closes first and then hands over the current bitmap, which is still null if
            // loading has not finished.
            if (saveCallback != null) {
                dismiss();
                saveCallback.onSave(bitmap);
            }
        }
    }

    /**
     * Receives the bitmap shown at save time, already rotated if a rotation decode has been
     * accepted.
     */
    public interface SaveImg {
        public void onSave(Bitmap bitmap);
    }
}
