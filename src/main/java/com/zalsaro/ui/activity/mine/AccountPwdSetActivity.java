/*
 * Lets the signed-in user change the login password or set a payment password, with the mode read
 * once from the "reg_type" extra. Mode 1 uses an SMS code and mode 2 uses the old password. Any
 * other value, including a missing extra (read as 0), sets the payment password. setupViews shapes
 * the form for the mode, and the one submit button sends the request for that mode after checking
 * the fields. Tapping the get-code label runs requestSmsCode after a 1.8 second delay, and a
 * successful reply starts a 60 second countdown on the label. onDestroy cancels the timer and any
 * pending delay before it unbinds the views.
 */
package com.zalsaro.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.util.PhoneUtils;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AccountPwdSetActivity extends CommonActivity {
    /**
     * 返回键
     */
    @BindView(R.id.iv_back_common)
    ImageView mIvBackCommon;
    /**
     * 标题栏文字
     */
    @BindView(R.id.tv_title_common)
    TextView mTvTitleCommon;
    /**
     * 右上角
     */
    @BindView(R.id.iv_menu_common_title)
    ImageView mIvMenuCommonTitle;
    /**
     * 右上角文字
     */
    @BindView(R.id.tv_menu_text)
    TextView mTvMenuText;
    @BindView(R.id.tv_account_phone_num)
    TextView mTvAccountPhoneNum;
    @BindView(R.id.et_account_pwd)
    EditText mEtAccountPwd;
    /**
     * 获取验证码
     */
    @BindView(R.id.tv_account_get_code)
    TextView mTvAccountGetCode;
    /**
     * 设置密码
     */
    @BindView(R.id.btn_account_set_pwd)
    Button mBtnAccountSetPwd;
    @BindView(R.id.et_account_pwd_re)
    EditText mEtAccountPwdRe;
    @BindView(R.id.et_account_code)
    EditText mEtAccountCode;

    /**
     * A new timer is created on each successful code request, and the old one is cancelled first
     * so two countdowns never write to the label at once.
     */
    private CountDownTimer countDownTimer;
    /**
     * Holds the delayed code request so that onDestroy can drop it if the screen closes before the
     * delay ends.
     */
    private Subscription codeSubscription;
    private SmsObserver smsObserver;
    /**
     * Created in setupViews on the main thread, so messages posted from SmsObserver are handled
     * there; what 1 carries the code text in obj.
     */
    private Handler messageHandler;
    private Unbinder unbinder;
    /**
     * 1 验证码修改密码 2 旧密码修改密码 其他 设置支付密码
     */
    private int regType;
    @BindView(R.id.ll_code_area)
    LinearLayout mllCodeArea;
    @BindView(R.id.fl_pwd_area)
    FrameLayout flPwdArea;
    @BindView(R.id.fl_pwd_re_area)
    FrameLayout flPwdReArea;
    @BindView(R.id.iv_eye_pwd_state)
    ImageView ivEyePwdState;
    @BindView(R.id.iv_eye_pwd_re_state)
    ImageView ivEyePwdReState;

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_pwd_set;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initTitleBar and setupViews, which both use the bound view
        // fields.
        unbinder = ButterKnife.bind(this);
        // regType has to be read before setupViews, which branches on it both to lay out the form
        // and to choose the submit action.
        readIntentExtras();
        initTitleBar();
        setupViews();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            regType = bundle.getInt("reg_type");
        }
    }

    private void setupViews() {
        // The mode is checked at click time, but regType is only assigned in readIntentExtras, so
        // it stays fixed after onCreate.
        mBtnAccountSetPwd.setOnClickListener(v -> {
                if (regType == 1) {
                    updatePwdWithSmsCode();
                } else if (regType == 2) {
                    updatePwdWithOldPwd();
                } else {// 默认为设置支付密码
                    setPayPassword();
                }
        });
        this.smsObserver = new SmsObserver();
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        mEtAccountCode.setText(String.valueOf(msg.obj));
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Each tap starts a new 1800 ms delay on the main thread and then requests a code; only
        // the latest subscription is kept for onDestroy to cancel.
        this.mTvAccountGetCode.setOnClickListener(v ->
                codeSubscription = Observable.just(1).delay(1800, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        accountRegGetCode(integer);
                    }
                }));
        if (regType == 1) {
            mTvAccountPhoneNum.setText("验证码已发送至手机" + PhoneUtils.formatPhone(HSApplication.getUserInfo().getUserTel()));
            flPwdReArea.setVisibility(View.GONE);
            mEtAccountPwd.setHint("输入新密码(6到16位)");
            mEtAccountPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEtAccountPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            // In mode 1 a code is requested as soon as the screen opens, by simulating a tap on
            // the get-code label.
            mTvAccountGetCode.performClick();
        } else if (regType == 2) {
            // Mode 2 needs no phone number or code: the first field takes the old password and the
            // second takes the new one.
            mTvAccountPhoneNum.setVisibility(View.GONE);
            mllCodeArea.setVisibility(View.GONE);
            mEtAccountPwd.setHint("输入旧密码(6到16位)");
            mEtAccountPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEtAccountPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            mEtAccountPwdRe.setHint("输入新密码(6到16位)");
            mEtAccountPwdRe.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEtAccountPwdRe.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        } else {
            mTvAccountPhoneNum.setText(String.valueOf("请设置账户" + PhoneUtils.formatPhone(HSApplication.getUserInfo().getUserTel() + "支付密码")));
        }
    }

    private void updatePwdWithOldPwd() {
        // Only emptiness is checked here; the maximum of 16 characters comes from the input
        // filters set in setupViews.
        if (TextUtils.isEmpty(mEtAccountPwd.getText().toString().trim())) {
            CustomToast.show("请输入密码");
        } else if (TextUtils.isEmpty(mEtAccountPwdRe.getText().toString().trim())) {
            CustomToast.show("请输入确认密码");
        } else {
            showLoading();
            UrlHelper urlHelper = new UrlHelper("user/updatePwd");
            urlHelper.addParam("old_pwd", mEtAccountPwd.getText().toString().trim());
            urlHelper.addParam("new_pwd", mEtAccountPwdRe.getText().toString().trim());
            // type carries the mode number, "2" on this path, and the passwords go as old_pwd and
            // new_pwd rather than the names used on the SMS path.
            urlHelper.addParam("type",String.valueOf(regType));
            new HttpHelper(this).request(urlHelper, new HttpHelper.HttpListener() {
                @Override
                public void onSuccess(JsonObject jsonResultObject, int type) {
                    // On success the server's message is shown and the screen closes.
                    CustomToast.show(jsonResultObject.get("msg"));
                    finish();
                }

                @Override
                public boolean onFinish(int type) {
                    hideLoading();
                    return false;
                }

                @Override
                public boolean onError(JsonObject jsonResultObject, int type, boolean netError) {
                    return false;
                }
            });
        }
    }

    private void updatePwdWithSmsCode(){
        // The code is checked first, then the password; in this mode the single password field
        // holds the new password and no confirmation field is shown.
        if (TextUtils.isEmpty(mEtAccountCode.getText().toString().trim())) {
            CustomToast.show("请输入验证码");
        } else if (TextUtils.isEmpty(mEtAccountPwd.getText().toString().trim())) {
            CustomToast.show("请输入密码");
        } else {
            showLoading();
            UrlHelper urlHelper = new UrlHelper("user/updatePwd");
            urlHelper.addParam("phone", HSApplication.getUserInfo().getUserTel());
            urlHelper.addParam("password", mEtAccountPwd.getText().toString().trim());
            urlHelper.addParam("code", mEtAccountCode.getText().toString().trim());
            urlHelper.addParam("type",String.valueOf(regType));
            new HttpHelper(this).request(urlHelper, new HttpHelper.HttpListener() {
                @Override
                public void onSuccess(JsonObject jsonResultObject, int type) {
                    CustomToast.show(jsonResultObject.get("msg"));
                    finish();
                }

                @Override
                public boolean onFinish(int type) {
                    hideLoading();
                    return false;
                }

                @Override
                public boolean onError(JsonObject jsonResultObject, int type, boolean netError) {
                    return false;
                }
            });
        }

    }

    /**
     * 设置密码
     */
    private void setPayPassword(){
        // Checks run in order and stop at the first failure: both fields filled, each at least 6
        // characters after trimming, the two equal, then a code present. For example, "12345" and
        // "123456" fail the length check before the match check is reached.
        UrlHelper urlHelper=new UrlHelper("account/paypwd");
        if (TextUtils.isEmpty(mEtAccountPwd.getText().toString().trim())) {
            CustomToast.show( "请输入密码");
        } else if (TextUtils.isEmpty(mEtAccountPwdRe.getText().toString().trim())) {
            CustomToast.show( "请输入确认密码");
        } else if (mEtAccountPwdRe.getText().toString().trim().length() < 6 ||
                mEtAccountPwd.getText().toString().trim().length() < 6) {
            CustomToast.show( "请设置6位密码");
        } else if (!TextUtils.equals(mEtAccountPwdRe.getText().toString().trim(), mEtAccountPwd.getText().toString().trim())) {
            CustomToast.show( "两次密码设置不相同，请重新输入");
        } else if (mEtAccountCode.getText() == null || TextUtils.isEmpty(mEtAccountCode.getText().toString().trim())) {
            CustomToast.show( "请输入验证码");
        } else {
            urlHelper.addParam("phone", HSApplication.getUserInfo().getUserTel());
            urlHelper.addParam("code", mEtAccountCode.getText().toString().trim());
            urlHelper.addParam("password", mEtAccountPwd.getText().toString().trim());
            urlHelper.addParam("repassword", mEtAccountPwdRe.getText().toString().trim());
            new HttpHelper(getActivity()).request(urlHelper, new HttpHelper.HttpListener() {
                @Override
                public void onSuccess(JsonObject jsonResultObject, int type) {
                    // If the user is no longer logged in when the reply arrives, the login screen
                    // opens and this screen stays. Otherwise a CommenEvent with code 20 is posted
                    // to subscribers before the screen closes.
                    if(HSApplication.isLogin()) {
                        CustomToast.show( "设置成功");
                        EventBus.getDefault().post(new CommenEvent<>(20));
                        finish();
                    }else{
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }

                @Override
                public boolean onFinish(int type) {
                    return false;
                }

                @Override
                public boolean onError(JsonObject jsonResultObject, int type, boolean netError) {
                    CustomToast.show( "验证码错误");
                    return false;
                }
            });
        }
    }

    private void accountRegGetCode(int integer) {
        requestSmsCode( "", 0);
    }

    private void startCountDown() {
        // Counts down 60 seconds in ticks of 1 second.
        this.countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onFinish() {
                // When the time runs out, the label shows its get-code text again.
                mBtnAccountSetPwd.setEnabled(true);
                mTvAccountGetCode.setText("获取验证码");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (mTvAccountGetCode != null) {
                    // Adding 500 ms rounds to the nearest second: 59,980 ms left shows "60s" and
                    // 1,020 ms shows "1s".
                    mTvAccountGetCode.setText(String.valueOf((500L + millisUntilFinished) / 1000L + "s"));
                }
            }
        };
        this.countDownTimer.start();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mTvTitleCommon.setVisibility(View.VISIBLE);
        mTvTitleCommon.setText("修改密码");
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
        // Stops the ticks and a code request still waiting for its delay before the views are
        // unbound below.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (codeSubscription != null) {
            codeSubscription.unsubscribe();
        }
        // Unbinding comes last, after the callbacks that write to the views have been stopped.
        unbinder.unbind();
    }

    /**
     * Sends the user's stored phone number with the given code and voice flag. On success any
     * running countdown is cancelled and a fresh one starts; both success and error hide the
     * loading indicator that is shown once the request is queued.
     */
    private void requestSmsCode(String code, int voice) {
        UrlHelper urlHelper = new UrlHelper("user/phoneCode");
        urlHelper.addParam("phone", HSApplication.getUserInfo().getUserTel());
        urlHelper.addParam("code", code);
        urlHelper.addParam("type", "");
        urlHelper.addParam("voice", voice);
        new HttpHelper(0, this).request(urlHelper, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject jsonResultObject, int type) {
                hideLoading();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                startCountDown();
                CustomToast.show(jsonResultObject.get("msg"));
            }

            @Override
            public boolean onFinish(int type) {
                return false;
            }

            @Override
            public boolean onError(JsonObject jsonResultObject, int type, boolean netError) {
                hideLoading();
                CustomToast.show(jsonResultObject.get("msg"));
                return false;
            }
        });
        showLoading();
    }

    private class SmsObserver extends ContentObserver {
        public SmsObserver() {
            // With a null handler, onChange is not posted to any particular thread, which is why a
            // found code goes through messageHandler before it reaches the view.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Reads the bodies of inbox messages, newest first; a null cursor skips the scan
            // entirely.
            Cursor cs = getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"body", "read"}, null, null, "date desc");
            if (cs != null) {
                int j = 0;

                while (cs.moveToNext()) {
                    // j counts the rows read, so the scan stops after the five newest messages
                    // even when none of them matched.
                    if (j >= 5) {
                        break;
                    }

                    ++j;
                    String messageBody = cs.getString(0);
                    // The pattern comes from a string resource. The first match in the newest
                    // matching message is sent on with its fixed prefix text removed, and the scan
                    // stops there.
                    Pattern p = Pattern.compile(getString(R.string.register_message_match));
                    Matcher m = p.matcher(messageBody);
                    if (m.find()) {
                        Message smsMessage = new Message();
                        smsMessage.what = 1;
                        smsMessage.obj = m.group().replace("验证码是", "");
                        messageHandler.sendMessage(smsMessage);
                        break;
                    }
                }

                // Closes the cursor whether or not a code was found.
                cs.close();
            }
        }
    }

    /**
     * Both eye icons share this handler, and the icon's id decides which password field is
     * toggled.
     */
    @OnClick({R.id.iv_eye_pwd_state, R.id.iv_eye_pwd_re_state})
    public void showHidePwd(ImageView imageView) {
        EditText mEditText;
        if (imageView.getId() == R.id.iv_eye_pwd_state) {
            mEditText = mEtAccountPwd;
        } else {
            mEditText = mEtAccountPwdRe;
        }
        // An empty field is left unchanged, so the icon only switches when the field has text.
        if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
            // The visible state is set as the bare variation without a class, so comparing against
            // that exact value tells the two states apart.
            if (mEditText.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                imageView.setImageResource(R.drawable.reg_eyes);
                mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Moves the cursor back to the end of the text after the input type changes.
                mEditText.setSelection(mEditText.getText().toString().length());
            } else {
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                imageView.setImageResource(R.drawable.reg_eye);
                mEditText.setSelection(mEditText.getText().toString().length());
            }
        }
    }
}
