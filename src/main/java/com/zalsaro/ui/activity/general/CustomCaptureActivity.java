/*
 * Scans a code with the camera or from a gallery picture, then turns the result into an in-app
 * action, a browser visit or a server lookup. On create it asks for camera permission and loads a
 * popup configuration from qrcode/Qrpop. The help dialog and the photo-search button read that
 * configuration and do nothing until it has arrived. Camera results arrive in onScanQRCodeSuccess,
 * which lets one result through at a time by means of the scanned flag. handleScanResult then
 * either finishes the screen or sends a qrcode/scan request, whose response comes back to this
 * activity's own onSuccess, onError and onFinish, keyed by the number the HttpHelper was built
 * with.
 */
package com.zalsaro.ui.activity.general;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Encrypter;
import com.zalsaro.util.ImageUtil;
import com.zalsaro.util.PermissionUtils;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomProgress;
import com.zalsaro.widget.CustomToast;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import rx.functions.Action1;

public class CustomCaptureActivity extends AppCompatActivity implements View.OnClickListener,
        QRCodeView.Delegate, HttpHelper.HttpListener {
    private ZBarView scanView;
    private ImageView backView;
    private ImageView flashlightView;
    private View choosePictureView;
    private View takePhotoView;
    /**
     * The "list" object from qrcode/Qrpop. It is null until that request succeeds, and the help
     * and photo buttons check for null before using it.
     */
    private JsonObject popConfig;
    private TextView helpView;
    private ProgressDialog progressDialog;
    /**
     * True while a scan result is being handled. It is set in onScanQRCodeSuccess and cleared when
     * a result leads nowhere, when a lookup fails, or when the screen stops or is destroyed.
     */
    private boolean scanned;
    private RxPermissions permissions;
    /**
     * Progress for the current qrcode/scan lookup. It is shared with onFinish, which dismisses it.
     */
    private CustomProgress loadingProgress;
    /**
     * The flashlight button chooses between openFlashlight and closeFlashlight from this value
     * alone, so it must be flipped on every toggle.
     */
    public boolean flashOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_capture_layout);
        permissions = new RxPermissions(CustomCaptureActivity.this);
        initViews();
        // Granted starts the scanner. If refused with shouldShowRequestPermissionRationale false, a
        // dialog that can't be cancelled offers the app settings or exit. Any other refusal closes
        // the screen with a toast.
        permissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        if (permission.granted) {
                            scanView.startCamera();
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            new CustomDialog.Builder(CustomCaptureActivity.this)
                                    .setMessage("需要访问您的相机权限")
                                    .setCancelable(false)
                                    .setGravity(Gravity.CENTER)
                                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            PermissionUtils.openAppSettings(CustomCaptureActivity.this);
                                        }
                                    }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                                    .create()
                                    .show();
                        } else {
                            finish();
                            CustomToast.show("取消操作");
                        }
                    }
                });
        // This starts whatever the permission answer turns out to be. The help and photo buttons
        // need only this configuration, not the camera.
        loadPopConfig();
    }

    /**
     * Fetches qrcode/Qrpop behind its own progress, keeps the "list" object in popConfig, and
     * preloads the pop image for the help dialog. The progress is a local captured by the
     * listener, separate from loadingProgress, and the listener's onFinish dismisses it.
     */
    private void loadPopConfig() {
        CustomProgress progress = new CustomProgress.Builder(this).create();
        progress.show();
        UrlHelper helper = new UrlHelper("qrcode/Qrpop");
        new HttpHelper(this).request(helper, new HttpHelper.HttpListener() {

            @Override
            public boolean onError(JsonObject jsonObject, int type, boolean netError) {
                return false;
            }

            @Override
            public void onSuccess(final JsonObject responseObj, int what) {
                popConfig = responseObj.getJsonObject("list");
                AppImageLoader.preloadImage(CustomCaptureActivity.this, Utils.getFullUrl(popConfig.getStrTwoKey("pop", "image")));
            }

            @Override
            public boolean onFinish(int what) {
                progress.dismiss();
                return false;
            }

        });
    }

    /**
     * Chooses what a scanned text leads to. First the text is read as a URL: when both the action
     * and action_url query parameters are present, it starts that action with the URL-decoded
     * action_url and finishes. Otherwise it works on the part after the first '#'. For example,
     * "abc#XYZ" gives "XYZ", and a text without '#' is used whole, because indexOf returns -1 and
     * substring(0) keeps everything. Each path that starts neither an action nor a request clears
     * scanned, so the next scan is accepted.
     */
    private void handleScanResult(String result) {
        Logger.d("code  result  ==" + result);
        if (TextUtils.isEmpty(result)) {
            CustomToast.show("图片解析失败");
            scanned = false;
        } else {
            UrlHelper urlHelper = new UrlHelper(result);
            Map<String, String> param = urlHelper.getParams();
            String action = param.get("action");
            String actionUrl = param.get("action_url");
            if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(actionUrl)) {
                try {
                    // URLDecoder percent-decodes the value, so "a%2Fb" becomes "a/b".
                    Utils.startAction(this, action, URLDecoder.decode(actionUrl, "utf-8"));
                    finish();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    scanned = false;
                }
            } else {
                //解析qrcode中的加密数据
                String code = result.substring(result.indexOf("#") + 1);
                // A non-empty decryption marks the text as an app code. The lookup below sends the
                // encrypted text, not the decrypted json.
                String json = Encrypter.decrypt("YOUR_QRCODE_KEY_", code);
                Logger.e("code == " + json);
                // A new progress is built for each lookup. onFinish dismisses it; on success the
                // screen finishes.
                loadingProgress = new CustomProgress.Builder(this).create();
                if (!TextUtils.isEmpty(json)) {
                    loadingProgress.show();
                    UrlHelper helper = new UrlHelper("qrcode/scan");
                    helper.addParam("qrcode", code);
                    // The 3 comes back as what in onSuccess and selects the app-code branch there.
                    new HttpHelper(3, this).request(helper, this);
                } else {
                    //如果是网址,打开浏览器
                    if (code.startsWith("http") || code.startsWith("www")) {
                        // The browser gets code, the text after the first '#' (the whole result
                        // when there is no '#').
                        Utils.startAction(this, "browser", code);
                        finish();
                    } else if (!TextUtils.isEmpty(code)) {
                        loadingProgress.show();
                        UrlHelper helper = new UrlHelper("qrcode/scan");
                        helper.addParam("barcode", code);
                        // Any other non-empty text is looked up as a barcode. The 4 selects the
                        // branch in onSuccess that forwards the launching intent's "type" extra.
                        new HttpHelper(4, this).request(helper, this);
                    } else {
                        scanned = false;
                    }
                }
            }
        }
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        flashlightView = (ImageView) findViewById(R.id.iv_flashlight);
        choosePictureView = findViewById(R.id.ll_chose_picture);
        takePhotoView = findViewById(R.id.ll_take_photo);
        helpView = (TextView) findViewById(R.id.tv_qrcode_help);
        scanView = (ZBarView) findViewById(R.id.zxingview);
        backView.setOnClickListener(this);
        flashlightView.setOnClickListener(this);
        choosePictureView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        scanView.setDelegate(this);
    }


    /**
     * Handles the qrcode/scan responses started in handleScanResult by opening the action and
     * action_url the server returned, then finishing. Code 3 opens them as they are; code 4 also
     * passes a bundle holding this screen's "type" intent extra. Any other code does nothing.
     */
    @Override
    public void onSuccess(JsonObject responseObj, int what) {
        if (what == 3) {
            Utils.startAction(this, responseObj.get("action"), responseObj.get("action_url"));
            finish();
        } else if (what == 4) {
            Bundle b = new Bundle();
            b.putString("type", getIntent().getStringExtra("type"));
            Utils.startAction(CustomCaptureActivity.this,
                    responseObj.get("action"), responseObj.get("action_url"), b, null);
            finish();
        }
    }

    /**
     * Shared by both qrcode/scan requests. loadingProgress stays null until the first lookup,
     * hence the check.
     */
    @Override
    public boolean onFinish(int what) {
        if (null != loadingProgress) {
            loadingProgress.dismiss();
        }
        return false;
    }

    /**
     * A failed lookup clears scanned so the camera's next result is handled again. The screen
     * stays open.
     */
    @Override
    public boolean onError(JsonObject jsonObject, int type, boolean netError) {
        scanned = false;
        return false;
    }

    /**
     * Request 1 is the picture chosen from the gallery. Exceptions while resolving or decoding it
     * are printed and reported with a toast. Request 2 reads temp.jpg from the temp dir.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data == null) {
                    CustomToast.show("图片解析失败");
                } else {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            String path = ImageUtil.getPathFromUri(CustomCaptureActivity.this, uri);
                            // The picture is loaded from the file path resolved from the Uri and
                            // handed to the scan view for decoding. A null Uri is ignored without
                            // a toast.
                            scanView.decodeQRCode(Utils.loadQrImage(path));
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomToast.show("图片解析失败");
                        }
                    }
                }
            } else if (requestCode == 2) {
                // The dialog can't be cancelled, so the screen stays blocked until the background
                // thread dismisses it.
                progressDialog = new ProgressDialog(CustomCaptureActivity.this);
                progressDialog.setMessage("正在识别...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Recognition runs off the main thread. Looper.prepare lets code that needs a
                // looper run here; Looper.loop then runs what is already queued and the thread ends.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        ImageUtil.recognizeImage(Utils.getTempDir() + "temp.jpg");
                        progressDialog.dismiss();
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }).start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == flashlightView) {
            if (flashOn) {
                scanView.closeFlashlight();
                flashOn = false;
            } else {
                scanView.openFlashlight();
                flashOn = true;
            }
        } else if (v == choosePictureView) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(intent, "选择二维码图片");
            // Request code 1 is the one onActivityResult matches to resolve the chosen picture.
            startActivityForResult(wrapperIntent, 1);
        } else if (v == takePhotoView) {
            // Photo search needs the config's "search" object; before the config loads, or without
            // that object, the tap does nothing. The opened page gets the search flags, the
            // launching intent's "type" extra and the config's title, and this screen then
            // finishes.
            if (popConfig != null) {
                JsonObject search = popConfig.getJsonObject("search");
                if (search != null) {
                    Bundle b = new Bundle();
                    b.putBoolean("search", true);
                    b.putBoolean("search_feedback", true);
                    b.putString("type", getIntent().getStringExtra("type"));
                    b.putString("title", search.get("title"));
                    b.putBoolean("is_get_key_list", true);
                    Utils.startAction(CustomCaptureActivity.this, search.get("action"), search.get("action_url"), b, null);
                    finish();
                }
            }
        } else if (v == helpView) {
            // The help dialog also depends on popConfig, here its "pop" object. That object
            // supplies the button text as HTML, the image, and the action the button opens before
            // this screen finishes.
            final View contentView = LayoutInflater.from(this).inflate(R.layout.layout_qr_help, null);
            final ImageView helpImage = (ImageView) contentView.findViewById(R.id.iv_qrcode_help);
            final Button button = (Button) contentView.findViewById(R.id.btn_suggest_action);
            if (popConfig != null) {
                final JsonObject info = popConfig.getJsonObject("pop");
                if (null != info) {
                    button.setText(info.getHtml("button"));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.startAction(CustomCaptureActivity.this, info.get("action"), info.get("action_url"));
                            finish();
                        }
                    });
                    AppImageLoader.loadImageUrl(this, Utils.getFullUrl(info.get("image")), helpImage);
                    CustomDialog dialog = new CustomDialog.Builder(this).create(contentView);
                    Window window = dialog.getWindow();
                    if (null != window) {
                        // The dialog takes two thirds of the screen width and wraps its content
                        // height; for example, a 1080 px screen gives 720 px.
                        window.setLayout(ScreenUtils.getScreenWidth() * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    dialog.show();
                }
            }
        }
    }

    /**
     * Only the first result is handled. Later callbacks are ignored until onStop or onDestroy
     * resets the flag, or a scan that led nowhere clears it, so one scan cannot start two actions
     * or two requests.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        if (!scanned) {
            scanned = true;
            VibrateUtils.vibrate(200);
            scanView.startSpot();
            handleScanResult(result);
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        scanView.startSpot();
        CustomToast.show("扫码失败");
    }

    @Override
    protected void onDestroy() {
        scanView.onDestroy();
        super.onDestroy();
        scanned = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning restarts each time the screen returns to the foreground, for example after the
        // gallery chooser closes.
        scanView.startSpotAndShowRect();
        MobclickAgent.onPageStart("CustomCaptureActivity"); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CustomCaptureActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera opens on every start and closes in onStop. This is in addition to the start
        // in onCreate once permission is granted.
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // Clearing scanned here lets a screen that was left and reopened accept a new result.
        scanned = false;
        scanView.stopCamera();
        super.onStop();
    }
}
