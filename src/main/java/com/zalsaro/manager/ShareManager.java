/*
 * Fetches share information from the share/shareInfo endpoint and opens a share dialog with it.
 * shareContent shows a progress indicator and sends the caller's params through HttpHelper as
 * request type 7. On success it passes the JSON result, the anchor view, type and id to
 * Utils.showShareDialog, and onFinish hides the indicator. One instance is created lazily with
 * double-checked locking.
 */
package com.zalsaro.manager;

import android.content.Context;
import android.view.View;

import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomProgress;

import java.util.Map;

/**
 * 分享的工具类,方便分享功能的调用
 */
public class ShareManager {

    /**
     * volatile is what lets the unlocked first check in getInstance see a fully constructed object
     * written by another thread.
     */
    private static volatile ShareManager instance;

    private ShareManager() {

    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * 请求分享信息并展示分享
     * @param params 分享参数
     */
    public void shareContent(final Context context, Map<String, String> params, final View view, final String id, final String type) {
        final CustomProgress progress = new CustomProgress.Builder(context).create();
        progress.show();
        UrlHelper urlHelper = new UrlHelper("share/shareInfo");
        urlHelper.addParams(params);
        HttpHelper helper = new HttpHelper(7, context);
        helper.request(urlHelper, new HttpHelper.HttpListener() {
            @Override
            public boolean onError(JsonObject result, int reqType, boolean netError) {
                return false;
            }

            @Override
            public void onSuccess(JsonObject result, int reqType) {
                // Matches the request type 7 given to HttpHelper above. The listener itself is
                // passed on to showShareDialog along with the result.
                if (reqType == 7) {
                    Utils.showShareDialog(context, view, result, this, type, id);
                }
            }

            @Override
            public boolean onFinish(int reqType) {
                // Hides the progress indicator that was shown before the request was sent.
                progress.dismiss();
                return false;
            }
        });
    }
}
