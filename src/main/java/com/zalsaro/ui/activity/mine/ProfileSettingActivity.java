package com.zalsaro.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;

import com.zalsaro.R;

/**
 * The user's profile: the nickname; an edit tells the "mine" tab to rebuild.
 */
public class ProfileSettingActivity extends BasicSettingActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_profile_setting);
    }

    @Override
    protected void onSaved() {
        sendBroadcast(new Intent("com.zalsaro.user_info_change"));
        super.onSaved();
    }
}
