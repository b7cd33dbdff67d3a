package com.zalsaro.ui.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.router.HsRouter;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.widget.CustomToast;

/**
 * The user's basic settings: the nickname, saved with user/updateInfo. Opened with "initialize"
 * after a first login, it goes on to the main screen once saved.
 */
public class BasicSettingActivity extends CommonActivity implements HttpHelper.HttpListener {
    private EditText nickNameEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_basic_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_basic_setting);
        nickNameEdit = (EditText) findViewById(R.id.et_nick_name);
        nickNameEdit.setText(HSApplication.getUserInfo().getNickName());
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = nickNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    CustomToast.show("请输入昵称");
                    return;
                }
                UrlHelper url = new UrlHelper("user/updateInfo");
                url.addParam("nick_name", nickName);
                fillParams(url);
                showLoading();
                new HttpHelper(BasicSettingActivity.this).request(url, BasicSettingActivity.this);
            }
        });
    }

    /** Adds what a subclass edits beside the nickname. */
    protected void fillParams(UrlHelper url) {
    }

    /** After the user is saved: back to the caller, or on to the main screen after a first login. */
    protected void onSaved() {
        setResult(RESULT_OK);
        if (getIntent().getBooleanExtra("initialize", false)) {
            HsRouter.with(this).to(MainActivity.class).start();
        }
        finish();
    }

    @Override
    public void onSuccess(JsonObject response, int type) {
        CustomToast.show(response.get("msg"));
        HSApplication.updateUser(response);
        onSaved();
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
