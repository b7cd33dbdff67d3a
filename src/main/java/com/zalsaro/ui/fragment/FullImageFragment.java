/*
 * Shows one image full screen with an optional caption, first as a quick preview that is then
 * replaced by a full-size copy. onCreateView reads the arguments written by newInstance and loads
 * the preview from a cached local file when one exists, or from the URL otherwise. It then looks
 * for an MD5-named file in the image cache dir and either loads it or queues a download whose
 * completion loads it into the same view. A tap with little movement on the image closes the host
 * activity. The caption's visibility is held in textVisible, so setTextVisible works whether it is
 * called before or after the view exists.
 */
package com.zalsaro.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.common.wrapper.Md5FileNameGenerator;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.ImageTouchView;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;

public class FullImageFragment extends CommonFragment {

    /**
     * Touch-down position, kept across events so that ACTION_UP can measure how far the finger
     * moved.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;

    private View textLayout;
    private ProgressBar progressBar;
    private Bitmap bitmap;

    /**
     * Caption visibility requested through setTextVisible, hidden by default. It is applied at the
     * end of onCreateView, so a value set before the view exists still takes effect.
     */
    private boolean textVisible = false;

    /**
     * The keys written here must match those read in onCreateView. When imageFromOutSd is true,
     * onCreateView treats imageUrl as a local file path.
     */
    public static FullImageFragment newInstance(String imageUrl, String imageSummary,
                                    boolean hasLargeImg, boolean imageInSd, boolean imageFromOutSd) {
        FullImageFragment f = new FullImageFragment();

        Bundle args = new Bundle();
        args.putString("image_urls", imageUrl);
        args.putString("image_summary", imageSummary);
        args.putBoolean("has_large_image", hasLargeImg);
        args.putBoolean("image_in_sd", imageInSd);
        args.putBoolean("image_from_camera_or_gallery", imageFromOutSd);

        f.setArguments(args);
        return f;
    }

    /**
     * The null check covers calls made before onCreateView has found the caption layout.
     */
    private void updateTextLayoutVisibility() {
        if (textLayout != null) {
            textLayout.setVisibility(textVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTextVisible(boolean visible) {
        textVisible = visible;
        updateTextLayoutVisibility();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_image_fragment, container, false);
        final Bundle args = getArguments();
        final boolean hasLargeImg = args.getBoolean("has_large_image", false);
        boolean isLocalImg = args.getBoolean("image_in_sd", false);
        boolean isFromOutSd = args.getBoolean("image_from_camera_or_gallery", false);
        TextView summaryView = (TextView) view.findViewById(R.id.summary);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        summaryView.setText(args.getString("image_summary"));
        final ImageTouchView imageView = (ImageTouchView) view.findViewById(R.id.image);
        String imageUrl = args.getString("image_urls");
        // Without a URL nothing is loaded and neither touch listener is set, so the caption keeps
        // the visibility given in the layout.
        if (TextUtils.isEmpty(imageUrl)) {
            return view;
        }

        //显示本地存储的图片
        File latexFile = null;
        // Local images are looked up in the cache dir by the cache key plus ".latex"; camera or
        // gallery images use imageUrl itself as the path. If that file is missing, imageUrl is
        // loaded through the loader instead.
        if (isLocalImg) {
            latexFile = new File(Utils.getImageCacheDir() + Utils.toCacheKey(imageUrl) +".latex");
        } else if (isFromOutSd) {
            latexFile = new File(imageUrl);
        }
        if (latexFile != null && latexFile.exists()) {
            AppImageLoader.loadFile(getHostContext(), imageView, latexFile);
        } else {
            AppImageLoader.loadImage(getHostContext(), imageView, imageUrl);
        }

        //下载大图
        String downloadUrl = "";
        // With a large version, the download URL is the full URL derived from imageUrl; otherwise
        // the preview URL itself is downloaded.
        if (!TextUtils.isEmpty(imageUrl)) {
            downloadUrl = Utils.getFullUrl(imageUrl);
        }

        if (!hasLargeImg) {
            downloadUrl = imageUrl;
        }

        // The cache file name is derived from the download URL, so a file downloaded earlier for
        // the same URL is reused without a network request.
        String fileName = Md5FileNameGenerator.getInstance().generate(downloadUrl);
        File file = new File(Utils.getImageCacheDir(), fileName);
        if (file.exists()) {
            AppImageLoader.loadFile(getHostContext(), imageView, file);
        } else {
            DownloadRequest request = NoHttp.createDownloadRequest(downloadUrl, file.getParent(), fileName, true, false);
            DownloadQueue queue = NoHttp.getDownloadQueueInstance();
            // The code 1 identifies this request in each callback.
            queue.add(1, request, new DownloadListener() {

                @Override
                public void onDownloadError(int what, Exception exception) {
                    hideLoading();
                    if (hasLargeImg) {
                        CustomToast.show("大图片加载失败！");
                    }
                }

                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                    showLoading();
                }

                @Override
                public void onProgress(int what, int progress, long downCount) {

                }

                @Override
                public void onFinish(int what, final String filePath) {
                    hideLoading();
                    // The download can finish after the fragment is detached; this check avoids
                    // loading into a view that has no host context.
                    if (!isAdded()) {
                        return;
                    }
                    AppImageLoader.loadFile(getHostContext(), imageView, new File(filePath));
                }

                @Override
                public void onCancel(int what) {
                    hideLoading();
                }
            });
        }

        // Returns false so that ImageTouchView still receives every event for its own gestures.
        // Example: a touch down at (100,100) and up at (112,95) moves 12 and 5 px, both under 20,
        // so the activity finishes; a 25 px drag does not.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x, y;
                float changeX, changeY;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        x = event.getX();
                        y = event.getY();
                        changeX = Math.abs(touchDownX - x);
                        changeY = Math.abs(touchDownY - y);

                        // a tap without noticeable movement closes the viewer
                        if (changeX < 20 && changeY < 20) {
                            textLayout.playSoundEffect(SoundEffectConstants.CLICK);
                            getActivity().finish();
                        }
                        break;
                }
                return false;
            }
        });

        textLayout = view.findViewById(R.id.text_layout);
        textLayout.setVisibility(TextUtils.isEmpty(args.getString("image_summary")) ? View.GONE : View.VISIBLE);
        // Consumes every touch, so taps on the caption don't reach the views beneath it.
        textLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
        // Overrides the summary-based visibility just set with textVisible, which starts as false.
        updateTextLayoutVisibility();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guards against a missing bitmap or one already recycled; setting it to null makes a
        // repeated call do nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name, so each visible period is
        // reported as one page view.
        MobclickAgent.onPageEnd("FullImageFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking under the name that onPause ends.
        MobclickAgent.onPageStart("FullImageFragment");
    }

}
