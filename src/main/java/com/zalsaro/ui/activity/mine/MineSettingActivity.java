package com.zalsaro.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.event.LoginEvent;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MessageManagerSettingActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Settings: entries to "about us", cache management and message alerts, and, when signed in,
 * signing out (the stored user is dropped and LoginEvent 2 is posted).
 */
public class MineSettingActivity extends CommonActivity implements View.OnClickListener {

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
        View logout = findViewById(R.id.tv_setting_logout);
        logout.setOnClickListener(this);
        logout.setVisibility(HSApplication.isLogin() ? View.VISIBLE : View.GONE);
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
            case R.id.tv_setting_logout:
                HSApplication.updateUser(new JsonObject());
                EventBus.getDefault().post(new LoginEvent(2));
                finish();
                break;
        }
    }
}
