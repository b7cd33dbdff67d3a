package com.zalsaro.ui.activity.mine;

import android.os.Bundle;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;

/**
 * The user's profile.
 */
public class ProfileSettingActivity extends CommonActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_basic_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_profile_setting);
    }
}
