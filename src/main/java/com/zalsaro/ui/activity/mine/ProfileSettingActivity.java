/*
 * Extends the basic settings screen with the same save flow. fillParams adds the school and major
 * to the user/updateInfo request. onSaved sends a "com.zalsaro.user_info_change" broadcast before
 * the parent sets the result and navigates.
 */
package com.zalsaro.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.zalsaro.R;
import com.zalsaro.network.UrlHelper;

/**
 * The user's profile: the nickname and the target school and major; an edit tells the "mine" tab
 * to reload.
 */
public class ProfileSettingActivity extends BasicSettingActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_profile_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_profile_setting);
    }

    @Override
    protected void fillParams(UrlHelper url) {
        // Both values are trimmed and sent even when empty; only the nickname is required by the
        // parent.
        url.addParam("school", ((EditText) findViewById(R.id.et_school)).getText().toString().trim());
        url.addParam("major", ((EditText) findViewById(R.id.et_major)).getText().toString().trim());
    }

    @Override
    protected void onSaved() {
        // Sent first, because super.onSaved finishes the activity.
        sendBroadcast(new Intent("com.zalsaro.user_info_change"));
        super.onSaved();
    }
}
