/*
 * Settings screen. onCreate routes every entry's click to this activity's onClick, which
 * dispatches by view id. The password and sign-out entries are shown only to a signed-in user. The
 * update entry requests config/version. onSuccess stores has_new in "key_version_hint" and redraws
 * the red dot through showVersionHint, then either toasts the server message or shows an update
 * dialog that downloads the APK. That pref is the only state shared between the dot drawn at start
 * and later check results.
 */
package com.zalsaro.ui.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.ApkDownloadListener;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.event.LoginEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.MessageManagerSettingActivity;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;

import org.greenrobot.eventbus.EventBus;

/**
 * Settings: entries to "about us", cache management and message alerts, changing the login password (by SMS code or by the old one), the version check (a
 * newer version is remembered in pref "key_version_hint", the red dot, and downloaded through
 * ApkDownloadListener), and, when signed in, signing out (the stored user is dropped and
 * LoginEvent 2 is posted).
 */
public class MineSettingActivity extends CommonActivity implements View.OnClickListener, HttpHelper.HttpListener {
    /**
     * The update entry, whose right-hand drawable is the red dot.
     */
    private TextView updateView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_mine_setting);
        findViewById(R.id.tv_setting_about).setOnClickListener(this);
        findViewById(R.id.tv_setting_cache).setOnClickListener(this);
        findViewById(R.id.tv_setting_message).setOnClickListener(this);
        updateView = (TextView) findViewById(R.id.tv_setting_update);
        updateView.setOnClickListener(this);
        // At start the dot shows the result of the last stored check, before any request is made.
        showVersionHint();
        for (int id : new int[]{R.id.tv_setting_pwd_sms, R.id.tv_setting_pwd_old, R.id.tv_setting_logout}) {
            findViewById(id).setOnClickListener(this);
            // Visibility is decided once, from the login state when the screen is created.
            findViewById(id).setVisibility(HSApplication.isLogin() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setting_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.tv_setting_cache:
                startActivity(new Intent(this, CacheManageActivity.class));
                break;
            case R.id.tv_setting_message:
                startActivity(new Intent(this, MessageManagerSettingActivity.class));
                break;
            case R.id.tv_setting_pwd_sms:
                // reg_type selects the password-change method: 1 for an SMS code, 2 for the old
                // password.
                startActivity(new Intent(this, AccountPwdSetActivity.class).putExtra("reg_type", 1));
                break;
            case R.id.tv_setting_pwd_old:
                startActivity(new Intent(this, AccountPwdSetActivity.class).putExtra("reg_type", 2));
                break;
            case R.id.tv_setting_update:
                UrlHelper url = new UrlHelper("config/version");
                url.addParam("version_name", HSApplication.getVersionName());
                showLoading();
                new HttpHelper(this).request(url, this);
                break;
            case R.id.tv_setting_logout:
                // The stored user is replaced with an empty object before LoginEvent 2 is posted,
                // so any subscriber that reads the user sees it signed out.
                HSApplication.updateUser(new JsonObject());
                EventBus.getDefault().post(new LoginEvent(2));
                finish();
                break;
        }
    }

    private void showVersionHint() {
        boolean hint = PrefHelper.getBoolean("key_version_hint", false);
        // Sets only the right-hand drawable; passing 0 there removes the dot.
        updateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, hint ? R.drawable.shape_red_dot : 0, 0);
    }

    @Override
    public void onSuccess(final JsonObject response, int type) {
        final boolean hasNew = response.getBool("has_new");
        // Saved before any dialog, so the dot stays until a later check returns has_new false.
        PrefHelper.putBoolean("key_version_hint", hasNew);
        showVersionHint();
        if (!hasNew) {
            CustomToast.show(response.get("msg"));
            return;
        }
        final boolean isForce = response.getBool("is_force");
        // For a forced update the dialog cannot be cancelled, and it gets no "later" button below,
        // so "update now" is its only button.
        CustomDialog.Builder builder = new CustomDialog.Builder(this).setMessage(response.get("content")).setCancelable(!isForce)
                .setPositiveButton(R.string.setting_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // E.g. version_name "2.1" gives "zalsaro_2.1.apk". The same name and URL
                        // go to both the download and its listener.
                        String apkName = "zalsaro_" + response.get("version_name") + ".apk";
                        String apkUrl = Utils.getFullUrl(response.get("apk_url"));
                        new HttpHelper(MineSettingActivity.this).download(new UrlHelper(apkUrl), apkName,
                                new ApkDownloadListener(MineSettingActivity.this, apkName, apkUrl, isForce));
                    }
                });
        if (!isForce) {
            builder.setNegativeButton(R.string.setting_update_later, null);
        }
        builder.create().show();
    }

    @Override
    public boolean onFinish(int type) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject response, int type, boolean netError) {
        return false;
    }
}
