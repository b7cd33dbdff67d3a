/*
 * Performs the app's one-time startup setup on an IntentService worker thread. Callers use
 * start(Application), which sends an intent with the INIT action. onHandleIntent ignores null
 * intents and any other action, then initAll sets up analytics, gallery, crash handler, logger,
 * LitePal and remote config in that fixed order. initConfig sends an HTTP request whose success
 * callback copies server settings into PrefHelper.
 */
package com.zalsaro.service;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.CrashHandler;
import com.zalsaro.util.PrefHelper;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.picasso.gallery.CoreConfig;
import com.picasso.gallery.FunctionConfig;
import com.picasso.gallery.GalleryFinal;
import com.picasso.gallery.GlideImageLoader;
import com.picasso.gallery.ThemeConfig;
import com.umeng.analytics.MobclickAgent;

import org.litepal.LitePal;

/**
 * 应用初始化service
 */
public class InitializeService extends IntentService {

    public InitializeService() {
        super("InitializeService");
    }

    public static void start(Application application) {
        Intent intent = new Intent(application, InitializeService.class);
        // The action string set here must match the one checked in onHandleIntent, or nothing is
        // initialised.
        intent.setAction("service.action.INIT");
        application.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        if (TextUtils.equals(intent.getAction(), "service.action.INIT")) {
            initAll();
        }
    }

    /**
     * Each step runs once per INIT intent; calling start twice repeats them all, so the crash
     * handler gets wrapped again around the previous CrashHandler.
     */
    private void initAll() {
        initUmeng();
        initGallery();
        initCrashHandler();
        initLogger();
        initLitePal();
        initConfig();
    }

    /**
     * The server's settings that the screens read as prefs (start ad, login and share options, the
     * player's watermark, the word ad), stored under their own keys; a key the answer lacks keeps
     * what it had.
     */
    private void initConfig() {
        new HttpHelper(getApplicationContext()).request(new UrlHelper("config/init"), new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                // Each key is tested as a raw string with get and then converted with getBool, so
                // the same name serves as both response field and pref key.
                for (String key : new String[]{"show_quickLogin", "key_image_code_login", "key_image_code_register",
                        "show_share_about", "show_share_course", "show_share_goods", "show_share_meal", "show_share_video", "show_share_topic"}) {
                    if (!TextUtils.isEmpty(response.get(key))) {
                        PrefHelper.putBoolean(key, response.getBool(key));
                    }
                }
                // These are copied as raw strings; start_ad_image_datas is stored as text and not
                // parsed here.
                for (String key : new String[]{"start_ad_image_datas", "water", "water_msg", "water_img", "word_ad"}) {
                    if (!TextUtils.isEmpty(response.get(key))) {
                        PrefHelper.putString(key, response.get(key));
                    }
                }
            }

            @Override
            public boolean onFinish(int type) {
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                return true;
            }
        });
    }

    private void initLitePal() {
        LitePal.initialize(getApplicationContext());
    }

    private void initLogger() {
        // LogLevel.NONE turns Logger output off, so Logger calls elsewhere, such as in
        // DownloadService, print nothing; methodCount matters only when logging is on.
        Logger.init("APP_LOG")
                .logLevel(LogLevel.NONE)
                .methodCount(3);
    }

    private void initCrashHandler() {
        // The handler that is the default at this moment is passed to CrashHandler, so
        // CrashHandler can hand crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    private void initUmeng() {
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.enableEncrypt(true);
        // The analytics SDK is asked to catch crashes before the crash handler is installed, so
        // CrashHandler receives whatever default handler exists after this step.
        MobclickAgent.setCatchUncaughtExceptions(true);
    }


    private void initGallery() {
        ThemeConfig theme = new ThemeConfig.Builder().build();
        // Gallery picks allow the camera, editing, cropping and preview; rotation is off, and
        // cropping is neither forced nor square.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(false)
                .setCropSquare(false)
                .setForceCrop(false)
                .setEnablePreview(true)
                .build();
        GlideImageLoader imageLoader = new GlideImageLoader();
        GalleryFinal.init(new CoreConfig.Builder(getApplicationContext(), imageLoader, theme)
                .setDebug(false)
                .setFunctionConfig(functionConfig).build());
    }
}
