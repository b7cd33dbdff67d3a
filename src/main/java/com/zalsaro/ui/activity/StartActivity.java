/*
 * Runs the launch screen. It asks for storage, phone-state and location permissions, then either
 * plays the cached start ads one after another or waits two seconds, and finally opens the main or
 * login screen. onCreate builds the ad list from a JSON string in preferences, keeping only
 * entries whose image is already cached, and falls back to a built-in startup image with no skip
 * button when none remain. showAdRunnable and skipRunnable run on the shared PosterHandler and
 * chain through it. Skip clicks and onDestroy remove pending posts, which prevents a second
 * navigation and stops work after the screen is gone.
 */
package com.zalsaro.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.common.wrapper.Md5FileNameGenerator;
import com.zalsaro.entity.Image;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.router.HsRouter;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.util.MyLog;
import com.zalsaro.util.PermissionUtils;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.PosterHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class StartActivity extends CommonActivity {

    private ImageView adImageView;
    private Button skipButton;
    /**
     * Ads to play, in stored order. Null when preferences held no ad data or it failed to parse;
     * empty when no ad image was cached.
     */
    private List<Image> images;
    private RxPermissions rxPermissions;
    /**
     * Index of the next ad for showAdRunnable. It starts at 0 and only grows, so each ad is shown
     * once.
     */
    private int imageIndex;

    private void requestPermissions() {
        // RxPermissions emits one value for the whole group, true only when all four permissions
        // are granted. That value chooses between playing ads and the two-second wait, and a
        // denial leads to one of two dialogs that cannot be cancelled.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            if (images != null && images.size() > 0) {
                                PosterHandler.getInstance().post(showAdRunnable);
                            } else {
                                //RUN SKIP
                                PosterHandler.getInstance().postDelayed(skipRunnable, 2 * 1000);
                            }
                        } else {
                            // The rationale check splits the denial into two cases. When it
                            // reports false, the positive button closes this screen and opens the
                            // app settings page; when true, it asks again by calling
                            // requestPermissions. Cancel in either dialog closes the screen.
                            rxPermissions.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean aBoolean) {
                                            if (!aBoolean) {
                                                CustomDialog customDialog = new CustomDialog.Builder(getActivity()).setCancelable(false).setMessage("使用该应用必须开启对应权限").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                }).setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                        PermissionUtils.openAppSettings(getActivity());
                                                    }
                                                }).create();
                                                customDialog.show();
                                            } else {
                                                CustomDialog customDialog = new CustomDialog.Builder(getActivity()).setCancelable(false).setMessage("使用该应用必须开启对应权限").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                }).setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        requestPermissions();
                                                    }
                                                }).create();
                                                customDialog.show();
                                            }
                                        }
                                    });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private void initViews() {
        adImageView = (ImageView) findViewById(R.id.start_ad_imageView);
        skipButton = (Button) findViewById(R.id.start_ad_bt_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels any pending ad step or delayed skip before posting skipRunnable at once,
                // so the next screen opens only once even if the two-second timer was running.
                PosterHandler.getInstance().removeCallbacks(showAdRunnable);
                PosterHandler.getInstance().removeCallbacks(skipRunnable);
                PosterHandler.getInstance().post(skipRunnable);
            }
        });
    }

    /**
     * Shows the next cached ad, makes it clickable, and schedules itself again after that ad's
     * time_span in milliseconds; once every ad has been shown it posts skipRunnable. For example,
     * ads with spans 3000 and 2000 appear at 0 ms and 3000 ms, and the skip runs at 5000 ms.
     */
    Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (imageIndex < images.size()) {
                final Image image = images.get(imageIndex++);
                // The ad is loaded from the image-cache file named by Md5FileNameGenerator from
                // the ad's URL, rather than fetched here.
                File file = new File(Utils.getImageCacheDir(), Md5FileNameGenerator.getInstance().generate(image.getImageUrl()));
                AppImageLoader.loadFile(getActivity(), adImageView, file);

                adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = image.getActionUrl();
                        String action = image.getAction();
                        String title = image.getTitle();
                        // A tap acts only when the ad has both an action and a URL. For a
                        // logged-in user MainActivity is started first, before the ad's action.
                        // The title goes along in a bundle, the pending ad step is cancelled, and
                        // this screen closes.
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(action)) {
                            if (HSApplication.isLogin()) {
                                startActivity(new Intent(StartActivity.this, MainActivity.class));
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("title", title);
                            Utils.startAction(getActivity(), action, url, bundle, null, new Integer[0]);
                            PosterHandler.getInstance().removeCallbacks(showAdRunnable);
                            finish();
                        }
                    }
                });

                PosterHandler.getInstance().postDelayed(showAdRunnable, image.getTimeSpan());
            } else {
                //run the skip
                PosterHandler.getInstance().post(skipRunnable);
            }
        }
    };

    /**
     * Leaves the launch screen. When it was launched with launch_type "splash_ad_from_back" it
     * only closes itself; otherwise it routes to MainActivity if logged in or to LoginActivity,
     * then closes.
     */
    Runnable skipRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = getIntent();
            if (intent != null) {
                String launchType = intent.getStringExtra("launch_type");
                if (!TextUtils.isEmpty(launchType) && TextUtils.equals(launchType, "splash_ad_from_back")) {
                    finish();
                } else {
                    HsRouter.with(StartActivity.this).to(HSApplication.isLogin() ? MainActivity.class : LoginActivity.class).start();
                    finish();
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    protected void setFullScreen() {
        // API 12 to 18 use the window fullscreen flag. API 19 and up hide the status and
        // navigation bars in sticky immersive mode, where a swipe shows them briefly. API 11 and
        // lower get neither.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullScreen();

        rxPermissions = new RxPermissions(this);
        // One-time step guarded by the "support_tab_image" preference: the cached config/tabs
        // response is dropped once and the flag set, so later launches skip it.
        if (!PrefHelper.getBoolean("support_tab_image", false)) {
            MyLog.log("StartActivity", "不支持，清除缓存");
            LocalJsonCache.remove(new UrlHelper("config/tabs"));
            PrefHelper.putBoolean("support_tab_image", true);
        }
        // When the app's task already exists and this launcher MAIN intent was delivered on top of
        // it, the screen closes at once instead of running the splash again.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        initViews();

        // Each stored entry becomes an Image with its URL made absolute. It is kept only if its
        // image URL is non-empty and a cached file already exists, so no ad is downloaded here. A
        // parse error is printed and leaves images null or partly filled.
        String json = PrefHelper.getString("start_ad_image_datas");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JsonObject data = new JsonObject(jsonObject);
                List<JsonObject> imgArray = data.getList();

                images = new ArrayList<>();
                for (JsonObject o : imgArray) {
                    String image_url = o.get("image");
                    int timeSpan = o.getInt("time_span");
                    Image image = new Image(o.get("action_url"), o.get("action"), Utils.getFullUrl(image_url), timeSpan, o.get("color"));
                    if (!TextUtils.isEmpty(image_url) && new File(Utils.getImageCacheDir(), Md5FileNameGenerator.getInstance().generate(image_url)).exists()) {
                        images.add(image);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With nothing to play, the default startup image is shown and the skip button hidden; the
        // permission result then takes the two-second path.
        if (images == null || images.size() <= 0) {
            adImageView.setImageResource(R.drawable.startup);
            skipButton.setVisibility(View.GONE);
        }
        // Permissions are requested last, after images is settled, because the grant callback
        // picks its path from images.
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both runnables sit on the shared PosterHandler and reference this activity, so they are
        // removed here to keep them from firing after it is destroyed.
        PosterHandler.getInstance().removeCallbacks(showAdRunnable);
        PosterHandler.getInstance().removeCallbacks(skipRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StartActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StartActivity");
        MobclickAgent.onResume(this);
    }

}
