package com.zalsaro;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalsaro.network.JsonObject;
import com.zalsaro.service.DownloadService;
import com.zalsaro.service.InitializeService;
import com.zalsaro.util.PrefHelper;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application: holds the application context and the signed-in user, whose login response is
 * kept in the preferences so the next start finds it.
 */
public class HSApplication extends Application {
    private static final String KEY_USER = "key_user_info";
    private static HSApplication instance;
    private static User user;
    private static final Map<String, DownloadRequest> downloadRequests = new ConcurrentHashMap<>();
    private static final Map<String, DownloadRequest> downloadingTasks = new ConcurrentHashMap<>();

    public static HSApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getUserInfo().getUserId());
    }

    public static User getUserInfo() {
        if (user == null) {
            user = new User(new JsonObject(PrefHelper.getString(KEY_USER)));
        }
        return user;
    }

    /**
     * Stores the user fields of a login or register response, so getUserInfo() reflects them at once.
     */
    public static void updateUser(JsonObject json) {
        PrefHelper.putString(KEY_USER, json.toString());
        user = new User(json);
    }

    public static int getScreenWidth() {
        return instance.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return instance.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getVersionName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Every video download request made, by file name. */
    public static Map<String, DownloadRequest> getDownloadRequests() {
        return downloadRequests;
    }

    /** The video downloads not yet ended, by file name. */
    public static Map<String, DownloadRequest> getDownloadingTasks() {
        return downloadingTasks;
    }

    public static DownloadQueue getDownloadQueue() {
        return NoHttp.getDownloadQueueInstance();
    }

    /** Hands a video download to DownloadService (bundle keys as DownloadService reads them). */
    public static void startDownload(final Bundle bundle) {
        instance.bindService(new Intent(instance, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((DownloadService.DownloadBinder) service).startDownload(bundle);
                instance.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** Off Wi-Fi, images show unless the user chose Wi-Fi-only images. */
    public static boolean isShowImage() {
        return !PrefHelper.getBoolean("key_only_wifi_image", false);
    }

    public static void setLastUpdateTime(long time) {
        PrefHelper.putLong("key_last_update_time", time);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        user = null;
        InitializeService.start(this);
    }

    public static class User {
        private final JsonObject data;

        User(JsonObject data) {
            this.data = data;
        }

        public String getUserId() {
            return data.get("user_id");
        }

        public String getNickName() {
            return data.get("nick_name");
        }

        public String getUserTel() {
            return data.get("phone");
        }

        public String getAvatar() {
            return data.get("avatar");
        }

        /** The login screens hand over the password typed; nothing reads it later, so none is kept. */
        public void setPassword(String password) {
        }
    }
}
