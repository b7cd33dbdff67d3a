/*
 * Runs the login screen, where the phone field is paired with a second field that takes either a
 * six-digit SMS code or a password, depending on loginMode, plus a Wechat authorization path. Text
 * and focus callbacks rerun checkLoginInput to tint and enable the login button and to set or
 * clear field errors. loginAction and showImageCodeDialog pass the inputs to the LoginController
 * that getController returns. The controller answers through the LoginContract.LoginView
 * callbacks, which start the resend timer, report errors, ask for an image code or route the user
 * onward. initView must run after ButterKnife.bind, and onDestroy undoes the timer, the layout
 * listener and the binding.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.constraint.Barrier;
import android.support.constraint.Group;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.wechat.friends.Wechat;

import com.blankj.utilcode.util.StringUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.ActivityStack;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.contract.LoginContract;
import com.zalsaro.controller.BaseController;
import com.zalsaro.controller.LoginController;
import com.zalsaro.event.LoginEvent;
import com.zalsaro.network.JsonObject;
import com.zalsaro.router.HsRouter;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.mine.BasicSettingActivity;
import com.zalsaro.ui.activity.mine.ProfileSettingActivity;
import com.zalsaro.util.HsCountDownTimer;
import com.zalsaro.util.InputMethodUtils;
import com.zalsaro.util.PhoneUtils;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomCodeDialog;
import com.zalsaro.widget.CustomToast;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录界面，有3种操作：1、用户输入手机号、验证码或密码登录，
 * 2、微信第3方登录
 * 3、跳转注册
 */
public class LoginActivity extends CommonActivity implements LoginContract.LoginView {
    /**
     * Each view field below is filled by ButterKnife.bind in onCreate, so the fields are null
     * before that call and must not be used after unbinder.unbind in onDestroy.
     */
    @BindView(R.id.et_login_phone)
    EditText etLoginPhone;
    @BindView(R.id.iv_phone_clear)
    ImageView ivPhoneClear;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.et_login_pwd)
    EditText etLoginPwd;
    @BindView(R.id.til_phone_area)
    TextInputLayout tilPhoneArea;
    @BindView(R.id.til_pwd_area)
    TextInputLayout tilPwdArea;
    @BindView(R.id.btn_login_action)
    Button btnLoginAction;
    @BindView(R.id.barrier_input_area)
    Barrier barrierInputArea;
    @BindView(R.id.tv_thirdLogin_title)
    TextView tvThirdLoginTitle;
    @BindView(R.id.iv_wx_login)
    ImageView ivWxLogin;
    @BindView(R.id.group_third_login_area)
    Group groupThirdLoginArea;
    @BindView(R.id.tv_login_protocol)
    TextView tvLoginProtocol;
    @BindView(R.id.tv_switch_login_mode)
    TextView tvSwitchLoginMode;
    @BindView(R.id.tv_forget_pwd)
    TextView tvForgetPwd;
    @BindView(R.id.tv_login_title)
    TextView tvLoginTitle;
    @BindView(R.id.tv_quick_login_tip)
    TextView tvQuickLoginTip;
    /**
     * 验证码60秒倒计时工具
     */
    private HsCountDownTimer codeCountDownTimer;
    /**
     * Holds the instance returned by InputMethodUtils.addLayoutListener in initView, so that
     * onDestroy can pass the same object to removeOnGlobalLayoutListener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * ButterKnife解绑
     */
    private Unbinder unbinder;
    /**
     * 当前登录方式：1-密码登录，2-快速登录（验证码方式）
     */
    private int loginMode = 2;

    /**
     * 应用登录方式
     *
     * @param mode 登录方式：1-密码登录，2-快速登录（验证码方式）
     */
    private void applyLoginMode(int mode) {
        // Any value other than 2 takes the password branch. Both branches clear the second field
        // before they swap its length filter and input type, so text typed in one mode is never
        // carried into the other. Mode 2 allows 6 numeric characters, and mode 1 allows 16 masked
        // text characters.
        if (mode == 2) {
            tvGetCode.setVisibility(View.VISIBLE);
            // 快速登录方式
            tilPhoneArea.setHint("请输入手机号");
            tilPwdArea.setHint("请输入验证码");
            tilPwdArea.setPasswordVisibilityToggleEnabled(false);
            tvSwitchLoginMode.setText("密码登录");
            etLoginPwd.setText("");
            etLoginPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            tvForgetPwd.setVisibility(View.GONE);
            btnLoginAction.setText("快速登录/注册");
            tvQuickLoginTip.setVisibility(View.VISIBLE);
            etLoginPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            tvGetCode.setVisibility(View.GONE);
            // 密码登录方式
            tilPhoneArea.setHint("请输入手机号");
            tilPwdArea.setHint("请输入密码");
            tilPwdArea.setPasswordVisibilityToggleEnabled(true);
            tvSwitchLoginMode.setText("快捷登录");
            etLoginPwd.setText("");
            etLoginPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            btnLoginAction.setText("登录");
            tvForgetPwd.setVisibility(View.VISIBLE);
            tvQuickLoginTip.setVisibility(View.GONE);
            etLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * A plain launch with no extras; the only input the screen restores is the last phone number,
     * which initView reads from PrefHelper.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * 描述：判断输入字符串是否为数字或字符(Alphanumeric characters)组成，不符合时弹出提示.
     *
     * @return 返回是否由指定字符组成
     */
    private boolean isAlphanumeric(String str, boolean toast) {
        // The match must cover the whole string and needs at least one character, so an empty
        // string fails. A false result shows the toast only when the caller asks for it.
        String regex = "^[a-zA-Z0-9]+$";
        if (str.matches(regex)) {
            return true;
        }
        if (toast) {
            CustomToast.show(R.string.char_null);
        }
        return false;
    }

    /**
     * 检查登录输入数据是否符合规则
     *
     * @param phone 手机号
     * @param pwd   密码
     * @param isRem 是否显示不符合规则的提醒
     * @return 是否符合规则
     */
    private boolean checkLoginInput(String phone, String pwd, boolean isRem) {
        // The checks stop at the first rule that fails: a bad phone number skips the second field,
        // so each call sets at most one field error. With isRem false nothing is shown, which lets
        // the text-change handlers use this method only to decide the button state. Example in
        // mode 2: with a valid phone, the code "12345" has length 5, so the code error is set and
        // false is returned. In mode 1 with isRem true, "abc12!" fails isAlphanumeric, which shows
        // the char_null toast before the password error is set.
        boolean result = true;
        if (!PhoneUtils.isPhoneNumber(phone)) {
            // 手机号码格式不正确
            if (isRem) {
                tilPhoneArea.setError("手机号码格式不正确");
            }
            result = false;
        } else if (loginMode == 2) {
            // 验证码登录方式，提示验证码位数不正确
            if (TextUtils.isEmpty(pwd) || StringUtils.length(pwd) != 6) {
                if (isRem) {
                    tilPwdArea.setError("验证码为6位");
                }
                result = false;
            }
        } else if (loginMode == 1) {
            // 密码登录方式，提示密码不正确
            if (TextUtils.isEmpty(pwd) || StringUtils.length(pwd) < 6
                    || !isAlphanumeric(pwd, isRem)) {
                if (isRem) {
                    tilPwdArea.setError("密码6-16位字母或数字");
                }
                result = false;
            }
        }
        return result;
    }

    private void initView() {
        // Prefills the number that onLoginSuccess last saved under key_login_tel and puts the
        // cursor at its end; when nothing is saved, the cursor goes to position 0.
        String tel = PrefHelper.getString("key_login_tel");
        etLoginPhone.setText(tel);
        etLoginPhone.setSelection(TextUtils.isEmpty(tel) ? 0 : tel.length());
        // 控制第3方登录区域是否可见
        groupThirdLoginArea.setVisibility(TextUtils.isEmpty(getString(R.string.wx_app_id)) ? View.GONE : View.VISIBLE);

        // The show_quickLogin flag counts as true when unset, and it controls two things. When it
        // is true, the switch is shown and the screen starts in code mode 2. When it is false, the
        // screen starts in password mode 1 and the switch is INVISIBLE, so the user cannot leave
        // password mode.
        boolean showQuickLogin = PrefHelper.getBoolean("show_quickLogin", true);
        // 显示快速登录的入口
        tvSwitchLoginMode.setVisibility(showQuickLogin ? View.VISIBLE : View.INVISIBLE);
        // 动态设置应用名称
        String appName = getResources().getString(R.string.app_name);
        tvLoginTitle.setText("欢迎来到" + appName);
        // The link colour is written inline as HTML and rendered by Html.fromHtml;
        // checkUserProtocol handles taps on the whole TextView.
        String protocol = "登录代表您已经同意<font color=\"#05c0fd\">" + "《" + appName + "用户协议》" + "</font>";
        tvLoginProtocol.setText(Html.fromHtml(protocol));

        // 设置登录按钮背景
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.blue_bg_shape_radius);
        drawable.setColor(Utils.getColor(R.color.color_cc7fdffe));
        btnLoginAction.setBackground(drawable);
        btnLoginAction.setEnabled(false);
        loginMode = showQuickLogin ? 2 : 1;
        applyLoginMode(loginMode);

        // 监听布局变化（键盘弹出收起）以调整登录按钮
        View decorView = getWindow().getDecorView();
        // Adjusts the login button when the window layout changes, for example when the keyboard
        // opens; onDestroy removes this listener.
        globalLayoutListener = InputMethodUtils.addLayoutListener(decorView, btnLoginAction);
    }

    /**
     * 显示填写图形验证码弹窗
     */
    private void showImageCodeDialog() {
        // phone and pwd are captured when the dialog opens, so each submission resends these
        // values with only the image code being new. The dialog builder gets the untrimmed phone
        // text, while login gets the trimmed phone.
        final String phone = etLoginPhone.getText().toString().trim();
        final String pwd = etLoginPwd.getText().toString().trim();
        CustomCodeDialog.Builder codeDialog = new CustomCodeDialog.Builder(this, etLoginPhone.getText().toString())
                .setOnInputCodeListener(new CustomCodeDialog.Builder.OnInputCodeListener() {
                    // Each submitted code starts a new login call that reads loginMode at submit
                    // time, not when the dialog was created.
                    @Override
                    public void onInputCode(String code) {
                        ((LoginController) getController())
                                .login(phone, pwd, code, loginMode);
                    }
                });
        CustomCodeDialog dialog = codeDialog.create();
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_new;
    }

    @Override
    public void onBindLoginSuccess(JsonObject json) {
        // Follows a successful third-party bind. Unlike onLoginSuccess, it saves no phone number
        // and shows no toast, and when the nickname is missing it opens ProfileSettingActivity.
        HSApplication.updateUser(json);
        // The three broadcasts are sent by action string to receivers elsewhere; the LoginEvent
        // goes to subscribers of the default EventBus.
        sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_forum_top"));
        sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_forum_news_top"));
        sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_material_top"));
        EventBus.getDefault().post(new LoginEvent(1));
        HSApplication.setLastUpdateTime(0L);
        // getUserInfo is read after updateUser, so the nickname checked comes from this response.
        // When the nickname is empty, this screen is not finished and stays below the profile
        // screen.
        if (TextUtils.isEmpty(HSApplication.getUserInfo().getNickName())) {
            // 需要初始化昵称信息
            startActivity(new Intent(this, ProfileSettingActivity.class));
        } else {
            HsRouter.with(getActivity()).to(MainActivity.class).start();
            finish();
        }
    }

    @Override
    public Activity getActivity() {
        // Gives the view contract and the HsRouter calls this activity as their Activity.
        return this;
    }

    @Override
    public void onBindRequired(JsonObject json) {
        // 跳转到注册界面完成绑定
        Bundle bundle = new Bundle();
        // These extras start RegisterActivity with isReg false and reg_type 4, and pass on the
        // server's action_url and title along with the open_id, nickname and headimgurl values
        // from the response.
        bundle.putBoolean("isReg", false);
        bundle.putInt("reg_type", 4);
        bundle.putString("url", json.get("action_url"));
        bundle.putString("title", json.get("title"));
        bundle.putString("open_id", json.get("open_id"));
        bundle.putString("nickname", json.get("nickname"));
        bundle.putString("headimgurl", json.get("headimgurl"));
        RegisterActivity.launch(this, bundle);
        // This screen is added to ActivityStack and is not finished here, so it stays behind the
        // registration screen.
        ActivityStack.addActivity(this);
    }

    protected LoginController createLoginController() {
        // createController calls this hook, and because it is protected, a subclass can override
        // it. Every call site casts getController() to LoginController, so any override must still
        // return that type.
        return new LoginController();
    }

    @Override
    public void onLoginSuccess(JsonObject json) {
        // The trimmed phone is saved first so that initView can prefill it next time, even when
        // the user is then sent to the settings screen.
        PrefHelper.putString("key_login_tel", etLoginPhone.getText().toString().trim());
        CustomToast.show(json.get("msg"));
        HSApplication.updateUser(json);
        sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_forum_top"));
        sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_forum_news_top"));
        sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_material_top"));
        EventBus.getDefault().post(new LoginEvent(1));
        HSApplication.setLastUpdateTime(0L);
        // Without a nickname, the user goes to BasicSettingActivity with initialize set to true,
        // and this screen stays open. Otherwise this screen finishes and the router opens
        // MainActivity.
        if (TextUtils.isEmpty(HSApplication.getUserInfo().getNickName())) {
            // 需要初始化昵称信息
            Intent intent = new Intent(this, BasicSettingActivity.class);
            intent.putExtra("initialize", true);
            startActivity(intent);
        } else {
            finish();
            HsRouter.with(getActivity()).to(MainActivity.class).start();
        }
    }

    @OnClick(R.id.tv_login_protocol)
    public void checkUserProtocol(View view) {
        // Opens the agreement article through Utils.startAction, using a fixed action name and
        // article path.
        Utils.startAction(getActivity(), "article_detail", "article/view?article_key=agreement_hs");
    }

    @OnClick(R.id.iv_phone_clear)
    public void clearPhoneContent(View view) {
        // Setting empty text fires phoneChange, which disables the login button and hides this
        // clear icon.
        etLoginPhone.setText("");
    }

    @Override
    public void onSmsCodeSent(JsonObject json) {
        // 验证码已发送，显示此时不可以点击“发送验证码”
        tvGetCode.setTextColor(Utils.getColor(R.color.color_cccccc));
        // The code button is greyed at once. getSmsCode then ignores taps until the timer below
        // reports 0 ms left.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.blue_bg_border_shape_radius);
        drawable.setStroke(2, Utils.getColor(R.color.color_cccccc));
        tvGetCode.setBackground(drawable);
        // 倒计时60秒
        codeCountDownTimer = new HsCountDownTimer(60000L, 1000L);
        codeCountDownTimer.setCountDown(new HsCountDownTimer.CountDown() {
            @Override
            public void onFinish() {
                // Restores the blue text and border and changes the label to the retry text, so
                // the next tap passes the getMillisLeft() check.
                tvGetCode.setTextColor(Utils.getColor(R.color.color_05c0fd));
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.blue_bg_border_shape_radius);
                drawable.setStroke(2, Utils.getColor(R.color.color_05c0fd));
                tvGetCode.setBackground(drawable);
                tvGetCode.setText("重新获取");
            }

            @Override
            public void onTick(long time) {
                // Example: with 59000 ms left the label shows "59s后重新获取". Integer division drops
                // the remainder, so 59999 ms also shows 59.
                tvGetCode.setText(time / 1000 + "s后重新获取");
            }
        });
        // Each sent code creates a new timer object in this field, and onDestroy cancels whichever
        // timer the field holds at that time.
        codeCountDownTimer.start();
    }

    @Override
    public void onLoginFailed(JsonObject json) {
        // A state of 101 opens the image-code dialog, and submitting that dialog retries the
        // login. Any other failure shows the server's msg under the second field.
        if (json.getInt("state") == 101) {
            showImageCodeDialog();
            return;
        }
        tilPwdArea.setError(json.get("msg"));
    }

    @OnClick(R.id.tv_forget_pwd)
    public void forgetPwd(View view) {
        // Opens RegisterActivity with isReg false and reg_type 1 and passes no phone number.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReg", false);
        bundle.putInt("reg_type", 1);
        RegisterActivity.launch(this, bundle);
    }

    @OnClick(R.id.tv_get_code)
    public void getSmsCode(View view) {
        // 获取验证码
        if (loginMode == 2) {
            // The timer stays null until the first onSmsCodeSent, so the first request validates
            // the phone format. A resend is allowed only once getMillisLeft() reports 0, and it
            // validates the phone format again. Taps during the countdown do nothing.
            if (codeCountDownTimer == null || codeCountDownTimer.getMillisLeft() == 0) {
                if (!PhoneUtils.isPhoneNumber(etLoginPhone.getText().toString().trim())) {
                    tilPhoneArea.setError("手机号码格式不正确");
                } else {
                    ((LoginController) getController())
                            .sendSmsCode(etLoginPhone.getText().toString().trim());
                }
            }
        }
    }

    @OnClick(R.id.btn_login_action)
    public void loginAction(View view) {
        // 登录动作，先判断手机号码、密码规则是否符合，符合，看看是否需要填写图形验证码，填写->提交登录；不需要直接提交登录
        final String phone = etLoginPhone.getText().toString().trim();
        final String pwd = etLoginPwd.getText().toString().trim();
        // 存放此次登录密码
        HSApplication.getUserInfo().setPassword(pwd);
        // The password is stored on the user info before validation, so it is set even when
        // checkLoginInput fails.
        if (checkLoginInput(phone, pwd, true)) {
            // key_image_code_login counts as false when unset. When it is true, each login goes
            // through the image-code dialog first; otherwise login is sent with an empty code.
            if (PrefHelper.getBoolean("key_image_code_login", false)) {
                showImageCodeDialog();
            } else {
                ((LoginController) getController())
                        .login(phone, pwd, "", loginMode);
            }
        }
    }

    @OnClick(R.id.tv_login_suggest)
    public void loginSuggest(View view) {
        // Opens SuggestionActivity with the string extra type set to "31".
        HsRouter.with(this)
                .putExtra("type", "31")
                .to(SuggestionActivity.class)
                .start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        // Binding must come before initView, which reads and writes the bound views; the bind also
        // attaches the click, text and focus handlers.
        unbinder = ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // Cancelling the timer stops onTick and onFinish from writing to tvGetCode after the views
        // are unbound. The layout listener is removed using the instance that initView saved.
        if (codeCountDownTimer != null) {
            codeCountDownTimer.cancel();
        }
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        unbinder.unbind();
    }

    @OnTextChanged(R.id.et_login_phone)
    public void phoneChange(CharSequence text) {
        // Rechecks both fields on each keystroke with isRem false, using the password text
        // untrimmed. Example in mode 2: a phone that PhoneUtils accepts plus the code "123456"
        // turns the button bright and enables it, and deleting one digit greys it again.
        if (TextUtils.isEmpty(text)) {
            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.blue_bg_shape_radius);
            drawable.setColor(Utils.getColor(R.color.color_cc7fdffe));
            btnLoginAction.setBackground(drawable);
            btnLoginAction.setEnabled(false);
        } else {
            // 输入符合规则时，登录按钮可以点击
            if (checkLoginInput(text.toString(), etLoginPwd.getText().toString(), false)) {
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.blue_bg_shape_radius);
                drawable.setColor(Utils.getColor(R.color.color_05c0fd));
                btnLoginAction.setBackground(drawable);
                btnLoginAction.setEnabled(true);
            } else {
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.blue_bg_shape_radius);
                drawable.setColor(Utils.getColor(R.color.color_cc7fdffe));
                btnLoginAction.setBackground(drawable);
                btnLoginAction.setEnabled(false);
            }
        }
        // The phone error is cleared only when the number is valid. An invalid number keeps any
        // earlier error, and no new error is added while typing.
        if (PhoneUtils.isPhoneNumber(text)) {
            tilPhoneArea.setError(null);
        }
        // 有输入内容时显示清除按钮
        ivPhoneClear.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @OnFocusChange(R.id.et_login_phone)
    public void phoneFocusChange(View v, boolean hasFocus) {
        // 手机号码失去焦点时校验格式，获得焦点时清除错误提示
        if (!hasFocus) {
            // Losing focus with an empty field sets no error; only a non-empty, invalid number is
            // flagged. Gaining focus always clears the error.
            if (!TextUtils.isEmpty(etLoginPhone.getText().toString().trim())) {
                if (!PhoneUtils.isPhoneNumber(etLoginPhone.getText().toString().trim())) {
                    tilPhoneArea.setError("手机号码格式不正确");
                }
            }
        } else {
            tilPhoneArea.setError(null);
        }
    }

    @OnTextChanged(R.id.et_login_pwd)
    public void pwdChange(CharSequence text) {
        // Uses the same button logic as phoneChange, with the phone read untrimmed from its field.
        if (TextUtils.isEmpty(text)) {
            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.blue_bg_shape_radius);
            drawable.setColor(Utils.getColor(R.color.color_cc7fdffe));
            btnLoginAction.setBackground(drawable);
            btnLoginAction.setEnabled(false);
        } else {
            // 输入符合规则时，登录按钮可以点击
            if (checkLoginInput(etLoginPhone.getText().toString(), text.toString(), false)) {
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.blue_bg_shape_radius);
                drawable.setColor(Utils.getColor(R.color.color_05c0fd));
                btnLoginAction.setBackground(drawable);
                btnLoginAction.setEnabled(true);
            } else {
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.blue_bg_shape_radius);
                drawable.setColor(Utils.getColor(R.color.color_cc7fdffe));
                btnLoginAction.setBackground(drawable);
                btnLoginAction.setEnabled(false);
            }
        }
        // This clears the error once six or more letters or digits are typed, in either mode.
        // Typing a non-matching entry shows no toast.
        if (text.length() >= 6 && isAlphanumeric(text.toString(), false)) {
            tilPwdArea.setError(null);
        }
    }

    @OnFocusChange(R.id.et_login_pwd)
    public void pwdFocusChange(View v, boolean hasFocus) {
        // 密码错误校验，失去焦点才会提示
        if (!hasFocus) {
            // Applies the same rules as checkLoginInput to the second field only and skips empty
            // input. In mode 1, "abc" fails on length before isAlphanumeric runs, so no toast
            // appears, while "abc!12" shows both the char_null toast and the field error.
            String pwd = etLoginPwd.getText().toString().trim();
            if (loginMode == 2) {
                if (!TextUtils.isEmpty(pwd)) {
                    if (StringUtils.length(pwd) != 6) {
                        tilPwdArea.setError("验证码为6位");
                    }
                }
            } else if (loginMode == 1) {
                if (!TextUtils.isEmpty(pwd)) {
                    if (StringUtils.length(pwd) < 6 || !isAlphanumeric(pwd, true)) {
                        tilPwdArea.setError("密码6-16位字母或数字");
                    }
                }
            }
        } else {
            tilPwdArea.setError(null);
        }
    }

    @Override
    protected BaseController createController() {
        // Passes through to createLoginController, so a subclass only needs to override that one
        // method.
        return createLoginController();
    }

    @OnClick(R.id.tv_switch_login_mode)
    public void switchLoginMode(View view) {
        // Mode 2 becomes 1, and any other value becomes 2. applyLoginMode then clears the second
        // field and resets its rules.
        loginMode = loginMode == 1 ? 2 : 1;
        applyLoginMode(loginMode);
    }

    @OnClick(R.id.iv_wx_login)
    public void wxloginAction(View view) {
        // The three listener callbacks, cancel, complete and error, each hide the loading
        // indicator.
        showLoading();
        Utils.authorize(Wechat.NAME, new PlatformActionListener() {
            @Override
            public void onCancel(Platform platform, int i) {
                hideLoading();
                CustomToast.show("取消登录");
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                hideLoading();
                PlatformDb db = platform.getDb();
                // bindThirdParty receives the stored unionid value as its openId argument,
                // together with the stored user icon and user name.
                String openId = db.get("unionid");
                String headimgurl = db.getUserIcon();
                String nickname = db.getUserName();
                ((LoginController) getController())
                        .bindThirdParty(openId, headimgurl, nickname);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                hideLoading();
                // Shows the throwable's message exactly as it is.
                CustomToast.show(throwable.getMessage());
            }
        });
    }
}
