/*
 * Runs one phone-number form whose behaviour is chosen by the "reg_type" int in the launch bundle.
 * Type 0 and type 1 submit to "user/register"; types 2, 3 and 4 submit to "user/quickLogin" or to
 * a route taken from the bundle. Clicking the timer or voice link checks the phone, then either
 * shows the image-captcha dialog or asks "user/phoneCode" directly. A successful send starts a
 * 60-step countdown whose Timer thread hands text updates to a main-thread Handler. Every request
 * uses this activity as its HttpListener, and onSuccess dispatches on the request code and then on
 * regType.
 */
package com.zalsaro.ui.activity.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.ActivityStack;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.router.HsRouter;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.mine.BasicSettingActivity;
import com.zalsaro.ui.activity.mine.ProfileSettingActivity;
import com.zalsaro.util.PhoneUtils;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomCodeDialog;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends CommonActivity implements View.OnClickListener, HttpHelper.HttpListener {

    /**
     * These request codes come back as "what" in onSuccess, so they must stay distinct from
     * each other.
     */
    private static final int REQUEST_SEND_CODE = 0;
    private static final int REQUEST_AGREEMENT = 4;
    private static final int REQUEST_REGISTER_USER = 10;

    @BindView(R.id.tilPhoneArea) TextInputLayout tilPhoneArea;
    @BindView(R.id.tilPwdArea) TextInputLayout tilPwdArea;
    @BindView(R.id.tilCodeArea) TextInputLayout tilCodeArea;
    @BindView(R.id.iv_phone_clear) ImageView ivPhoneClear;


    /**
     * Launch bundle stored under "BUNDLE" by launch. onCreate reads it without a null check, and
     * the regType 4 submit reads open_id, nickname, headimgurl and url from it.
     */
    private Bundle bundleArgs;
    private EditText etPhone;
    private TextView tvSendVoice;
    private EditText etCode;
    private EditText etPwd;
    private Button btnOk;
    private CheckBox cbAgreement;
    private TextView tvTimer, tvAgreement;

    /**
     * voiceFlag is 0 for an SMS code and 1 for a voice code. onClick sets it before the captcha
     * dialog opens, so sendCode, called later from the dialog callback, sends the matching "voice"
     * value. regType does not change after onCreate.
     */
    private int voiceFlag, regType;
    private String timerOriginText, phone, password, code;
    private Timer countdownTimer;

    /**
     * Seconds left in the current countdown. The Timer thread writes it and the main thread reads
     * it in isInCountdown; any value of 0 or below allows sending again.
     */
    private int countdown;


    /**
     * Starts this screen through the router, putting the caller's bundle under the "BUNDLE" key
     * that onCreate reads with getBundleExtra.
     */
    public static void launch(Activity activity, Bundle bundle) {
        HsRouter.with(activity).to(RegisterActivity.class).putBundle("BUNDLE", bundle).start();
    }


    /**
     * A final int with a constant initializer is a constant expression, which is what lets it
     * serve as a case label in the handler below.
     */
    private final int timerDoneWhat = 1;
    //倒计时定时器处理器
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler constructor binds to the looper of the thread that builds
            // the activity. The final message restores both links to their pre-countdown text and
            // colours.
            switch (msg.what) {
                case timerDoneWhat:
                    tvTimer.setEnabled(true);
                    tvSendVoice.setEnabled(true);
                    tvSendVoice.setTextColor(Color.parseColor("#1B1B1B"));
                    tvTimer.setText(timerOriginText);
                    tvTimer.setTextColor(Color.WHITE);
                    break;
            }
        }
    };
    private Unbinder unbinder;

    /**
     * 发验证码
     */
    private void sendCode(String captchaCode) {
        // Forwards the captcha text together with the voiceFlag chosen by the last timer or voice
        // click; an empty string is passed when no image captcha was asked for.
        requestPhoneCode(captchaCode, voiceFlag);
    }

    private void requestPhoneCode(String captchaCode, int captchaFlag) {
        // Sends the phone captured by the last onClick, the captcha, regType as "type" and the
        // voice flag. The reply arrives in onSuccess or onError under REQUEST_SEND_CODE.
        UrlHelper url = new UrlHelper("user/phoneCode");
        url.addParam("phone", phone);
        url.addParam("code", captchaCode);
        url.addParam("type", String.valueOf(regType));
        url.addParam("voice", captchaFlag);
        new HttpHelper(REQUEST_SEND_CODE, RegisterActivity.this).request(url, this);
        // onFinish hides this loading indicator again.
        showLoading();
    }

    /**
     * Time of the last accepted send click, in milliseconds. onClick compares the elapsed time
     * against 30 * 60, which is 1800 ms, before opening a new send.
     */
    private long lastSendTime = 0L;

    /**
     * Used for regType 2, 3 and 4, which hide the password field. Checks run in order and only the
     * first failing field gets an error. A code of "12345" is rejected for its length of 5, while
     * "1234" and "123456" pass.
     */
    private boolean isPhoneAndCodeValid(String phone, String code) {
        boolean valid = false;
        if (!PhoneUtils.isPhoneNumber(phone)) {
            tilPhoneArea.setError("请输入正确的手机号");
        } else if (code.length() != 4 && code.length() != 6) {
            tilCodeArea.setError("请输入正确的验证码");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Used for regType 0 and 1; only the first failing check sets an error. Example: a valid
     * phone, code "1234" and password "abc12" stop at the password check because its length is 5.
     * "abc_123" fails because the underscore is not alphanumeric.
     */
    private boolean isRegisterInputValid(String phone, String pwd, String code) {
        boolean valid = false;
        if (!PhoneUtils.isPhoneNumber(phone)) {
            tilPhoneArea.setError("请输入正确的手机号");
        } else if (TextUtils.isEmpty(code)) {
            tilCodeArea.setError("请输入正确的验证码");
        } else if (pwd.length() > 16 || pwd.length() < 6 || !isAlphanumeric(pwd)) {
            tilPwdArea.setError("密码6-16位字母或数字");
        } else {
            valid = true;
        }
        return valid;
    }

    private boolean isPhoneValid(String phone) {
        boolean valid = false;
        if (!PhoneUtils.isPhoneNumber(phone)) {
            tilPhoneArea.setError("请输入正确的手机号");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Returns true while countdown is above zero, after showing a dialog with the seconds left, so
     * send clicks do nothing during a countdown. After the last tick countdown is -1, so this
     * returns false.
     */
    private boolean isInCountdown() {
        boolean in = false;
        if (countdown > 0) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("请在" + countdown + "秒后，获取验证码")
                    .setPositiveButton("确定", null)
                    .create()
                    .show();
            in = true;
        }
        return in;
    }

    /**
     * onClick has already trimmed phone, so this only catches inner spaces: "138 00000000" shows a
     * toast and returns false.
     */
    private boolean isNoSpace(String phone) {
        boolean valid = false;
        if (phone.trim().indexOf(" ") == -1) {
            valid = true;
        } else {
            CustomToast.show(R.string.Null_character);
        }
        return valid;
    }

    /**
     * The dialog receives the current phone text. Its callback sends the captcha the user typed
     * through sendCode.
     */
    private void showImageCodeDialog() {
        new CustomCodeDialog.Builder(this, etPhone.getText().toString())
                .setOnInputCodeListener(new CustomCodeDialog.Builder.OnInputCodeListener() {
                    @Override
                    public void onInputCode(String inputCode) {
                        sendCode(inputCode);
                    }
                })
                .create()
                .show();
    }

    /**
     * The anchors require the whole string to be ASCII letters and digits, and "+" rejects the
     * empty string.
     */
    private boolean isAlphanumeric(String password) {
        String regex = "^[a-zA-Z0-9]+$";
        return password.matches(regex);
    }


    @Override
    public void onSuccess(JsonObject response, int what) {
        if (what == REQUEST_SEND_CODE) {
            // A successful send starts the countdown before the server's "msg" is shown.
            times();
            CustomToast.show(response.get("msg"));
        } else if (what == REQUEST_REGISTER_USER) {
            if (regType == 0) {
                // Stores the returned user before the dialog opens. The non-cancelable dialog
                // leaves only its button, which opens BasicSettingActivity with "initialize" set
                // and closes this screen.
                HSApplication.updateUser(response);

                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(getString(R.string.regist_success));
                builder.setGravity(Gravity.CENTER);
                builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(RegisterActivity.this, BasicSettingActivity.class);
                        intent.putExtra("initialize", true);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else if (regType == 1) {
                CustomToast.show(response.get("msg"));
                HSApplication.updateUser(response);
                finish();
            } else if (regType == 2) {
                CustomToast.show(response.get("msg"));
                HSApplication.updateUser(response);

                // After the user is updated, broadcasts three refresh actions. It then routes to
                // BasicSettingActivity when the stored nickname is empty, or to MainActivity
                // otherwise.
                RegisterActivity.this.sendBroadcast(new Intent(
                        "com.zalsaro.anim_broadcast.update_forum_top"));
                RegisterActivity.this.sendBroadcast(new Intent(
                        "com.zalsaro.anim_broadcast.update_forum_news_top"));
                RegisterActivity.this.sendBroadcast(new Intent(
                        "com.zalsaro.anim_broadcast.update_material_top"));

                if (TextUtils.isEmpty(HSApplication.getUserInfo().getNickName())) {
                    Intent intent = new Intent(this, BasicSettingActivity.class);
                    intent.putExtra("initialize", true);
                    startActivity(intent);
                } else {
                    HsRouter.with(getActivity()).to(MainActivity.class).start();
                }
                finish();
            } else if (regType == 3) {
                CustomToast.show(response.get("msg"));
                HSApplication.updateUser(response);
                finish();
            } else if (regType == 4) {
                // An empty "user_id" in the reply means no account came back. The screen runs the
                // server-supplied action with title and hint, then leaves through
                // ActivityStack.pop.
                if (TextUtils.isEmpty(response.get("user_id"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", response.get("title"));
                    bundle.putString("hint", response.get("hint"));
                    Utils.startAction(this,response.get("action"),response.get("action_url"),bundle,null,new Integer[0]);
                    ActivityStack.pop(this);
                } else {
                    HSApplication.updateUser(response);

                    sendBroadcast(new Intent(
                            "com.zalsaro.anim_broadcast.update_forum_top"));
                    sendBroadcast(new Intent(
                            "com.zalsaro.anim_broadcast.update_forum_news_top"));
                    sendBroadcast(new Intent(
                            "com.zalsaro.anim_broadcast.update_material_top"));
                    // After updating the user and broadcasting, resets the last update time to 0
                    // and pops all stacked activities. This method calls finish here only on the
                    // MainActivity path.
                    HSApplication.setLastUpdateTime(0L);
                    if (TextUtils.isEmpty(HSApplication.getUserInfo().getNickName())) {
                        startActivity(new Intent(this, ProfileSettingActivity.class));
                    }else {
                        HsRouter.with(getActivity()).to(MainActivity.class).start();
                        finish();
                    }
                    ActivityStack.popAll();
                    CustomToast.show("登录成功");
                }
            }
        }
        else if (what == REQUEST_AGREEMENT) {
            // The agreement reply carries the action and URL that Utils.startAction opens.
            Utils.startAction(this, response.get("action"), response.get("action_url"));
        }
    }

    @Override
    public boolean onFinish(int what) {
        // Called for every request code, so it also hides the loading shown by onClick before
        // register and quickLogin requests.
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject response, int what, boolean netError) {
        // A state of 101 opens the image-captcha dialog instead of a toast and returns true. Any
        // other error shows the server's "msg" and returns false.
        if (response.getInt("state") == 101) {
            showImageCodeDialog();
            return true;
        }
        CustomToast.show(response.get("msg"));
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Post-decrement returns the current value and then lowers it, so with countdown at 60 the
     * first call yields 60 and leaves 59.
     */
    private int countdown() {
        return countdown--;
    }

    @OnClick(R.id.iv_phone_clear)
    public void clearPhoneContent(View v){
        etPhone.setText("");
    }

    @OnFocusChange(R.id.et_login_code)
    public void codeFocusChange(View v,boolean hasFocus){
        // On losing focus, a non-empty code whose trimmed length is neither 4 nor 6 gets an error,
        // and an empty field gets none. Gaining focus clears the error.
        if (!hasFocus) {
            String s = etCode.getText().toString().trim();
            if (!TextUtils.isEmpty(s) && s.length() != 4 && s.length() != 6) {
                tilCodeArea.setError("请输入正确的验证码");
            }
        } else {
            tilCodeArea.setError(null);
        }
    }

    /**
     * 倒计时
     */
    private void times() {
        // Trace: the Timer task first runs 1 ms after scheduling and then every 1000 ms, showing
        // 60, 59, ... 0. The tick that yields 0 cancels the timer and sends timerDoneWhat, about
        // 60 seconds after the send.
        countdown = 60;
        // Saves the current label so the final handler message can restore it; this runs on each
        // successful send.
        timerOriginText = tvTimer.getText().toString();
        tvTimer.setTextColor(Color.WHITE);
        tvSendVoice.setTextColor(Color.parseColor("#7D7D7D"));
        countdownTimer = new Timer();
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int timer = countdown();
                // The Timer thread cannot touch views, so each tick posts a Runnable carrying its
                // own copy of the number to the main-thread handler.
                countdownHandler.post(new RegisterActivity.ButtonTextFresh(timer));
                if (timer == 0) {
                    // 倒计时结束，取消掉定时器
                    countdownTimer.cancel();
                    // 最后一次发消息
                    Message msg = new Message();
                    msg.what = timerDoneWhat;
                    // Queued after the ButtonTextFresh for 0 on the same handler, so the restored
                    // label overwrites "(0)" rather than the reverse.
                    countdownHandler.sendMessage(msg);
                }
            }
        }, 1, 1000);
    }

    /**
     * Holds the number captured at its tick instead of reading countdown, which may already have
     * moved on when the Runnable runs.
     */
    class ButtonTextFresh implements Runnable {
        private int seconds;

        public ButtonTextFresh(int seconds) {
            this.seconds = seconds;
        }

        @Override
        public void run() {
            tvTimer.setText("(" + seconds + ")秒后重发");
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.register_view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child screen returning RESULT_OK ends this screen with RESULT_OK too. Other results
        // and the request code are ignored.
        if(resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        //返回输入框内的内容
        phone = etPhone.getText().toString().trim();
        password = etPwd.getText().toString().intern();
        code = etCode.getText().toString();

        UrlHelper url;
        if (v == tvTimer) {
            //如果显示倒计时，则不处理点击事件
            if (!isInCountdown()) {
                voiceFlag = 0;
                // regType 2, 3 and 4 always go through the image captcha. Other types show it only
                // when the "key_image_code_register" preference is true; otherwise they request
                // the code at once with an empty captcha.
                if (regType == 3||regType == 2||regType == 4){
                    if (isPhoneValid(phone) && isNoSpace(phone)) {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - lastSendTime > 30 * 60) {
                            showImageCodeDialog();
                            // lastSendTime is updated as soon as the dialog opens, whether or not
                            // a code is then sent from it.
                            lastSendTime = currentTimeMillis;
                        }
                    }
                }else {
                    if (isPhoneValid(phone) && isNoSpace(phone)) {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - lastSendTime > 30 * 60) {
                            if (PrefHelper.getBoolean("key_image_code_register", false)) {
                                showImageCodeDialog();
                            } else {
                                sendCode("");
                            }
                            lastSendTime = currentTimeMillis;
                        }
                    }
                }
            }
        } else if (v == tvSendVoice) {
            if (!isInCountdown()) {
                voiceFlag = 1;
                // Voice requests open the image-captcha dialog for every regType; voiceFlag 1
                // reaches the request through sendCode.
                if (regType == 3||regType == 2||regType == 4){
                    if (isPhoneValid(phone) && isNoSpace(phone)) {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - lastSendTime > 30 * 60) {
                            showImageCodeDialog();
                            lastSendTime = currentTimeMillis;
                        }
                    }
                }else {
                    if (isPhoneValid(phone) && isNoSpace(phone)) {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - lastSendTime > 30 * 60) {
                            showImageCodeDialog();
                            lastSendTime = currentTimeMillis;
                        }
                    }
                }
            }
        } else if (v == btnOk) {
            //是否勾选隐私协议
            if(cbAgreement.isChecked()){
                // Submitting needs the agreement box checked. onCreate checks it by default, even
                // when the protocol row is hidden.
                if (regType == 3||regType == 2||regType == 4){
                    if (isPhoneAndCodeValid(phone, code)) {
                        showLoading();
                        // regType 4 posts to the route stored under "url" in the bundle, adding
                        // the third-party fields. Phone, password and code are then added on every
                        // quickLogin-style path.
                        if (regType == 4) {
                            if (bundleArgs != null) {
                                String openId = bundleArgs.getString("open_id");
                                String nickname = bundleArgs.getString("nickname");
                                String headimgurl = bundleArgs.getString("headimgurl");
                                String route = bundleArgs.getString("url");
                                url = new UrlHelper(route);
                                url.addParam("open_id", openId);
                                url.addParam("nickname", nickname);
                                url.addParam("headimgurl", headimgurl);
                            } else {
                                url = new UrlHelper("user/quickLogin");
                                url.addParam("type", "1");
                            }
                        } else {
                            url = new UrlHelper("user/quickLogin");
                        }
                        url.addParam("phone", phone);
                        url.addParam("password", password);
                        url.addParam("code", code);
                        new HttpHelper(REQUEST_REGISTER_USER, RegisterActivity.this).request(url, this);
                    }
                }else {
                    if (isRegisterInputValid(phone, password, code)) {
                        if (isAlphanumeric(password)) {
                            //提交注册、确认修改密码事件
                            showLoading();
                            // Sends regType as "type", so this one endpoint serves both regType 0
                            // and 1.
                            url = new UrlHelper("user/register");
                            url.addParam("phone", phone);
                            url.addParam("password", password);
                            url.addParam("code", code);
                            url.addParam("type", String.valueOf(regType));
                            new HttpHelper(REQUEST_REGISTER_USER, RegisterActivity.this).request(url, this);
                        }
                    }
                }
            }else{
                CustomToast.show(R.string.gouxun);
            }
        } else if (v == tvAgreement) {
            url = new UrlHelper("config/agreement");
            new HttpHelper(REQUEST_AGREEMENT, RegisterActivity.this).request(url, this);
        }
    }

    private SmsObserver smsObserver;
    private Handler smsHandler;

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is read at once for "isReg", "user_tel" and "reg_type"; "reg_type" defaults
        // to 0, the register form.
        bundleArgs = getIntent().getBundleExtra("BUNDLE");
        boolean isReg = bundleArgs.getBoolean("isReg", false);
        String userTel = bundleArgs.getString("user_tel");

        regType = bundleArgs.getInt("reg_type", 0);
        // The ButterKnife-bound fields and handlers become live here. The other views are looked
        // up by hand right after, and unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);
        etPhone = (EditText) findViewById(R.id.et_login_phone);
        etCode = (EditText) findViewById(R.id.et_login_code);
        etPwd = (EditText) findViewById(R.id.et_login_pwd);
        tvSendVoice = (TextView) findViewById(R.id.tv_send_voice);
        tvAgreement = (TextView) findViewById(R.id.user_text);
        String name = getResources().getString(R.string.app_name);
        tvAgreement.setText(getResources().getString(R.string.user_deal, name));
        btnOk = (Button) findViewById(R.id.btn_ok);
        tvTimer = (TextView) findViewById(R.id.timer);
        View protocol = findViewById(R.id.user_protocol);
        protocol.setVisibility(isReg ? View.VISIBLE : View.GONE);
        cbAgreement = (CheckBox) findViewById(R.id.user_deal);
        // The agreement box starts checked, and the protocol row holding it shows only when
        // "isReg" is true.
        cbAgreement.setChecked(true);

        GradientDrawable timerBackground = (GradientDrawable) getResources().getDrawable(R.drawable.blue_bg_shape_radius);
        timerBackground.setColor(Utils.getColor(R.color.color_05c0fd));
        tvTimer.setBackground(timerBackground);
        tvAgreement.setOnClickListener(this);
        tvTimer.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        tvSendVoice.setOnClickListener(this);


        SpannableString spanString = new SpannableString("收不到短信？获取语音验证码");
        ForegroundColorSpan grayspan = new ForegroundColorSpan(Color.parseColor("#7D7D7D"));
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ff0000"));
        // The index of "获" splits the label: the part before it is gray and the part from it to
        // the end is red.
        spanString.setSpan(grayspan, 0, spanString.toString().indexOf("获"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(redSpan, spanString.toString().indexOf("获"), spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvSendVoice.setText(spanString);

        // regType picks the title. 1 pre-fills the phone from "user_tel" and changes the password
        // hint. 2 pre-fills the phone and hides the password field, and 3 and 4 hide the password
        // field.
        if (regType == 0) {
            setTitle(R.string.title_register);
        } else if (regType == 1) {
            setTitle(R.string.title_change_pwd);
            etPhone.setText(userTel);
            tilPwdArea.setHint(getResources().getString(R.string.register_pwd_hint_new));
        } else if (regType == 2) {
            setTitle(R.string.title_forget_pwd);
            etPhone.setText(userTel);
            tilPwdArea.setVisibility(View.GONE);
        } else if(regType == 3){
            setTitle(R.string.title_change_tel);
            tilPwdArea.setVisibility(View.GONE);
        } else if(regType == 4){
            setTitle(R.string.title_bind_tel);
            tilPwdArea.setVisibility(View.GONE);
        }
        findViewById(R.id.suggest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this,SuggestionActivity.class);
                intent.putExtra("type","32");
                RegisterActivity.this.startActivity(intent);
            }
        });

        // smsHandler is created here on the main thread, so a code found by SmsObserver reaches
        // etCode on that thread as message what 1.
        smsObserver = new SmsObserver();
        smsHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        etCode.setText(String.valueOf(msg.obj));
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Built with a null handler, so onChange runs on whatever thread delivers the change. It
     * therefore hands the code to smsHandler instead of setting the view itself.
     */
    private class SmsObserver extends ContentObserver {

        public SmsObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Newest messages come first, and only the "body" and "read" columns are read; index 0
            // is the body.
            Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body", "read"}, null, null, "date desc");
            if (cursor != null) {
                int checked = 0;
                while (cursor.moveToNext()) {
                    // Only the five newest inbox messages are read: counts 0–4 pass, and 5 stops
                    // the loop.
                    if (checked++ >= 5) break;
                    String body = cursor.getString(0);
                    // The pattern comes from a string resource and is compiled again for each
                    // message. The first match is sent with "验证码是" removed, and the loop stops.
                    String sms_body_string = getString(R.string.register_message_match);
                    Pattern pattern = Pattern.compile(sms_body_string);
                    Matcher matcher = pattern.matcher(body);
                    if (matcher.find()) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = matcher.group().replace("验证码是", "");
                        smsHandler.sendMessage(msg);
                        break;
                    }
                }
                cursor.close();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread if a countdown was ever started, so no ticks arrive after
        // destruction; the ButterKnife bindings are then released.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        unbinder.unbind();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onPageStart and onResume calls in onResume, so the analytics page span
        // covers the time the screen is in the foreground.
        MobclickAgent.onPageEnd("RegisterActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegisterActivity");
        MobclickAgent.onResume(this);
    }

    @OnTextChanged(R.id.et_login_phone)
    public void phoneChange(CharSequence s){
        // The clear icon tracks whether the field is empty. The submit button is enabled and
        // styled only while the text is a valid phone number.
        if (TextUtils.isEmpty(s)) {
            ivPhoneClear.setVisibility(View.GONE);
        } else {
            ivPhoneClear.setVisibility(View.VISIBLE);
        }
        if (PhoneUtils.isPhoneNumber(s)) {
            tilPhoneArea.setError(null);
            btnOk.setBackgroundResource(R.drawable.blue_bg_shape_radius);
            btnOk.setEnabled(true);
        } else {
            btnOk.setBackgroundResource(R.drawable.blue_light_bg_shape_radius);
            btnOk.setEnabled(false);
        }
    }

    @OnFocusChange(R.id.et_login_phone)
    public void phoneFocusChange(View v,boolean hasFocus){
        // On losing focus, shows a format error for non-empty text that is not a valid number.
        // Gaining focus clears the error.
        if (!hasFocus) {
            if(!TextUtils.isEmpty(etPhone.getText().toString().trim())){
                if (!PhoneUtils.isPhoneNumber(etPhone.getText().toString().trim())) {
                    tilPhoneArea.setError("手机号码格式不正确");
                }
            }
        } else {
            tilPhoneArea.setError(null);
        }
    }

    @OnTextChanged(R.id.et_login_pwd)
    public void pwdChange(CharSequence s){
        // Only clears the error once the text has 6 or more letters or digits. It never sets an
        // error and does not check the 16-character limit.
        if (s.length() >= 6 && isAlphanumeric(s.toString())) {
            tilPwdArea.setError(null);
        }
    }

    @OnFocusChange(R.id.et_login_pwd)
    public void pwdFocusChange(View v,boolean hasFocus){
        if (!hasFocus) {
            String s = etPwd.getText().toString().trim();
            if (!TextUtils.isEmpty(s)) {
                // Tests the trimmed text for the minimum length and characters only; the
                // 16-character maximum is checked at submit.
                if(s.length() < 6||!isAlphanumeric(s)){
                    tilPwdArea.setError("密码6-16位字母或数字");
                }
            }
        } else {
            tilPwdArea.setError(null);
        }
    }

}
