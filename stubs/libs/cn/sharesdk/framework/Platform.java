// Stand-in for ShareSDK (WeChat sign-in and share), which no registry serves. Sign-in and share
// are services of its maker and are not rebuilt: authorize() hands the listener the account that a
// test or the start command set with setAccount(), and cancels when none is set; share() completes
// when a test or the start command set setShareCompletes(true), and cancels otherwise.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int SHARE = 9;
    private static final HashMap<String, PlatformDb> accounts = new HashMap<>();
    private static boolean shareCompletes;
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

    public static void setShareCompletes(boolean completes) {
        shareCompletes = completes;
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

    /** Completes with what was shared, or cancels, as setShareCompletes decided. */
    public void share(ShareParams params) {
        if (shareCompletes) {
            listener.onComplete(this, SHARE, new HashMap<String, Object>(params.values));
        } else {
            listener.onCancel(this, SHARE);
        }
    }

    /** What a share sends: a title, a text and the page's url. */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }
    }
}
