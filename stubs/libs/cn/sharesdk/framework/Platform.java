// Stand-in for ShareSDK (WeChat sign-in and share), which no registry serves. Sign-in is a
// service of its maker and is not rebuilt: authorize() hands the listener the account that a test
// or the start command set with setAccount(), and cancels when none is set.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    private static final HashMap<String, PlatformDb> accounts = new HashMap<>();
    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public static void setAccount(String platformName, String unionId, String icon, String nickname) {
        PlatformDb db = new PlatformDb();
        db.put("unionid", unionId);
        db.put("icon", icon);
        db.put("nickname", nickname);
        accounts.put(platformName, db);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        PlatformDb db = accounts.get(name);
        return db == null ? new PlatformDb() : db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        if (accounts.containsKey(name)) {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
        } else {
            listener.onCancel(this, ACTION_AUTHORIZING);
        }
    }
}
