/*
 * Settings screen with two switches, one for ringer sound and one for vibration, each built as a
 * SettingItem and added into mLlMsgManager. ButterKnife binds the views in onCreate before
 * initTitleBar and initSwitches use them, and the binding is released in onDestroy. Each switch's
 * starting state is read from AudioManager when it is built, and its listener writes the user's
 * change back to the system audio settings.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.widget.SettingItem;
import com.suke.widget.SwitchButton;

public class MessageManagerSettingActivity extends CommonActivity {
    /**
     * Holds the binding created in onCreate so onDestroy can release it.
     */
    private Unbinder unbinder;

    @BindView(R.id.ll_msg_manager)
    LinearLayout mLlMsgManager;
    @BindView(R.id.iv_menu_common_title)
    ImageView mIvMenuCommonTitle;
    @BindView(R.id.iv_back_common)
    ImageView mIvBackCommon;
    @BindView(R.id.tv_menu_text)
    TextView mTvMenuText;
    @BindView(R.id.tv_title_common)
    TextView mTvTitleCommon;



    @Override
    public int getLayoutId() {
        return R.layout.activity_message_manager_setting;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initTitleBar and initSwitches, because the @BindView fields stay null
        // until the bind call.
        unbinder = ButterKnife.bind(this);

        initTitleBar();
        initSwitches();

    }

    private void initSwitches() {
        // Declared final so both anonymous listeners can capture the same AudioManager.
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //开启声音
        new SettingItem(0, R.string.setting_item_ring_swich, null, false, true,
                audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL,
                new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        // From API 24, changing the ringer mode requires notification policy (Do
                        // Not Disturb) access. Without it, this branch only opens the system page
                        // for granting access and leaves the ringer untouched, so the user has to
                        // toggle the switch again after granting.
                        NotificationManager notificationManager = (NotificationManager) HSApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                        // 检查适配Android N勿打扰模式
                        if (Build.VERSION.SDK_INT >= 24 && !notificationManager.isNotificationPolicyAccessGranted()) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivity(intent);
                        } else {
                            if (isChecked) {
                                // Turning sound on sets normal ringer mode, then re-applies the
                                // ring stream's current volume with flag 0, so no volume UI is
                                // shown.
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                audioManager.setStreamVolume(AudioManager.STREAM_RING,
                                        audioManager.getStreamVolume(AudioManager.STREAM_RING), 0);
                            } else {
                                // Turning sound off selects silent mode rather than vibrate-only
                                // mode.
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            }
                        }
                    }
                }).addTo(mLlMsgManager);
        //开启震动
        new SettingItem(0, R.string.setting_item_vibrate_swich, null, false, true,
                audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON
                        || audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION) == AudioManager.VIBRATE_SETTING_ON,
                new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        // The starting state counts as on if either the ringer or the notification
                        // vibrate setting is on. For example, ringer ON with notification OFF
                        // shows as checked, and toggling it off then turns both off, because both
                        // types are always written together.
                        if (isChecked) {
                            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                        } else {
                            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                        }
                    }
                }).addTo(mLlMsgManager);

    }

    private void initTitleBar() {
        // The title text is set directly here rather than from a string resource.
        mTvTitleCommon.setText("消息提醒");
        //设置返回
        mIvBackCommon.setVisibility(View.VISIBLE);
        // The menu icon and menu text are hidden, so the back arrow, which finishes the activity,
        // is the only title-bar action.
        mIvMenuCommonTitle.setVisibility(View.GONE);
        mTvMenuText.setVisibility(View.GONE);
        mIvBackCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife binding so the bound view fields no longer hold the destroyed
        // views.
        unbinder.unbind();
    }
}
