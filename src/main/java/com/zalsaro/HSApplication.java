package com.zalsaro;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zalsaro.network.JsonObject;
import com.zalsaro.util.PrefHelper;

/**
 * The application: holds the application context and the signed-in user, whose login response is
 * kept in the preferences so the next start finds it.
 */
public class HSApplication extends Application {
    private static final String KEY_USER = "key_user_info";
    private static HSApplication instance;
    private static User user;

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
    }

    public static class User {
        private final JsonObject data;
        private String password;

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

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
