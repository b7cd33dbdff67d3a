/*
 * Phone-and-password login screen that also offers WeChat authorization and links to registration,
 * password recovery, SMS login and feedback. A login tap reads and trims both inputs into the
 * phone and password fields and validates them in checkInput. It then sends the request either at
 * once with an empty image code or after the image-code dialog. The request runs under command id
 * 1001, and onSuccess, onError and onFinish filter on that id. A server state of 101 reopens the
 * code dialog, which retries with the same stored phone and password. A successful password login
 * or a WeChat bind login refreshes the shared user, notifies other screens and closes this
 * activity. Registration-type actions open RegisterActivity with a reg_type value and also finish
 * this activity.
 */
package com.zalsaro.ui.activity.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.wechat.friends.Wechat;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.ActivityStack;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.contract.LoginContract;
import com.zalsaro.controller.BaseController;
import com.zalsaro.controller.LoginController;
import com.zalsaro.event.LoginEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.mine.ProfileSettingActivity;
import com.zalsaro.util.MyLog;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomCodeDialog;
import com.zalsaro.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as its own click listener for every button except the password-eye icon, and as the
 * HttpListener for its own login request.
 */
@SuppressLint("HandlerLeak")
public class LoginOldActivity extends CommonActivity implements View.OnClickListener, LoginContract.LoginView, HttpHelper.HttpListener{
	private EditText uidEt, pwdEt;
	private Button loginBt, smsLoginBt;
	private TextView registerBt, forgetBt, suggestTv;
	private ImageView eyePwdIv;
	private TextView quickLoginTv;
	private ImageView wxLoginIv;
	private LinearLayout thirdLoginLl;

	@Override
	public int getLayoutId(){
		return R.layout.activity_login;
	}

	/**
	 * Written on each login tap and read later by loginWithCode and onSuccess, so a retry from the
	 * code dialog reuses them unchanged.
	 */
	private String phone, password;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		initView();
	}

	public void initView(){
		uidEt = (EditText) findViewById(R.id.uid_et);
		// Prefills the last phone that logged in successfully, which onSuccess saves.
		String lastLoginPhone = PrefHelper.getString("key_login_tel");
		uidEt.setText(lastLoginPhone);
		// TextUtils.isEmpty also covers null, so a missing saved phone puts the cursor at 0
		// instead of calling length on null.
		int length = TextUtils.isEmpty(lastLoginPhone) ? 0 : lastLoginPhone.length();
		uidEt.setSelection(length);
		pwdEt = (EditText) findViewById(R.id.pwd_et);
		loginBt = (Button) findViewById(R.id.login_bt);
		smsLoginBt = (Button) findViewById(R.id.SMS_login_bt);
		registerBt = (TextView) findViewById(R.id.register_bt);
		forgetBt = (TextView) findViewById(R.id.forget_bt);
		eyePwdIv = (ImageView) findViewById(R.id.iv_eye_pwd);
		suggestTv = (TextView) findViewById(R.id.suggest);
		quickLoginTv = (TextView) findViewById(R.id.tv_quick_login);
		wxLoginIv = (ImageView) findViewById(R.id.iv_wx_login);
		thirdLoginLl = (LinearLayout) findViewById(R.id.ll_third_login);
		suggestTv.setOnClickListener(this);
		smsLoginBt.setOnClickListener(this);
		// The SMS login button keeps its listener but is hidden from the start.
		smsLoginBt.setVisibility(View.GONE);
		loginBt.setOnClickListener(this);
		registerBt.setOnClickListener(this);
		forgetBt.setOnClickListener(this);
		quickLoginTv.setOnClickListener(this);
		wxLoginIv.setOnClickListener(this);
		// The quick-login link appears only when the show_quickLogin preference is true; it
		// defaults to hidden.
		quickLoginTv.setVisibility(PrefHelper.getBoolean("show_quickLogin", false)?View.VISIBLE:View.GONE);
		eyePwdIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The toggle does nothing while the trimmed password is empty. Otherwise it
				// switches between visible and masked input and moves the cursor back to the end
				// after the input type changes.
				if(!TextUtils.isEmpty(pwdEt.getText().toString().trim())){
					if(pwdEt.getInputType()!=InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
						eyePwdIv.setImageResource(R.drawable.reg_eyes);
						pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						pwdEt.setSelection(pwdEt.getText().toString().length());
					}else{
						pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						eyePwdIv.setImageResource(R.drawable.reg_eye);
						pwdEt.setSelection(pwdEt.getText().toString().length());
					}
				}
			}
			
		});

		// The third-party login row is hidden when the wx_app_id string resource is empty.
		thirdLoginLl.setVisibility(TextUtils.isEmpty(getString(R.string.wx_app_id))?View.GONE:View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view identity, so each branch matches exactly one of the fields set in
		// initView.
		if(v==loginBt){
			phone = uidEt.getText().toString().trim();
			password = pwdEt.getText().toString().trim();
			// The password is stored on the shared user info before validation, so it is set even
			// when checkInput rejects it.
			HSApplication.getUserInfo().setPassword(password);
			if(checkInput(phone, password)){
				// When the key_image_code_login preference is on, the code is asked for up front;
				// otherwise the first attempt sends an empty code, and the server can still demand
				// one through state 101.
				if(PrefHelper.getBoolean("key_image_code_login", false)){
					showImageCodeDialog();
				}else{
					loginWithCode("");
				}
			}
		}else if(v==registerBt){
			// The registration-type branches differ only in isReg and reg_type. Each one closes
			// this screen after launching RegisterActivity.
			Bundle b=new Bundle();
			b.putBoolean("isReg", true);
			b.putInt("reg_type", 0);
			RegisterActivity.launch(this, b);
			finish();
		}else if(v==forgetBt){
			Bundle b=new Bundle();
			b.putBoolean("isReg", false);
			b.putInt("reg_type", 1);
			RegisterActivity.launch(this, b);
			finish();
		}else if(v==quickLoginTv){
			Bundle b=new Bundle();
			b.putBoolean("isReg", false);
			b.putInt("reg_type", 2);
			RegisterActivity.launch(this, b);
			finish();
		}else if(v==smsLoginBt){
			Bundle b=new Bundle();
			b.putBoolean("isReg", false);
			b.putInt("reg_type", 2);
			RegisterActivity.launch(this, b);
			finish();
		}else if(v==suggestTv){
			Intent intent=new Intent(this, SuggestionActivity.class);
			intent.putExtra("type","31");
			startActivity(intent);
		}else if(v==wxLoginIv){
			// Every authorization outcome (error, completion or cancel) hides the loading
			// indicator that is shown here.
			showLoading();
			Utils.authorize(Wechat.NAME, new PlatformActionListener() {

				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					hideLoading();
					CustomToast.show(throwable.getMessage());
				}

				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					MyLog.log("---login_mob---", platform.getName());
					hideLoading();
					PlatformDb db = platform.getDb();
					String unionId = db.get("unionid");
					String icon = db.getUserIcon();
					String nickName = db.getUserName();
					((LoginController) getController()).bindThirdParty(unionId,icon,nickName);
				}

				@Override
				public void onCancel(Platform platform, int action) {
					hideLoading();
					CustomToast.show("取消登录");
				}
			});
		}
	}

	/**
	 * The dialog is built with the phone as currently typed, but the code it returns goes to
	 * loginWithCode, which uses the phone saved at the last login tap.
	 */
	private void showImageCodeDialog(){
		new CustomCodeDialog.Builder(this, uidEt.getText().toString()).setOnInputCodeListener(new CustomCodeDialog.Builder.OnInputCodeListener() {
			@Override
			public void onInputCode(String code) {
				loginWithCode(code);
			}
		}).create().show();
	}

	/**
	 * Uses phone and password as read at the last login tap, so a retry from the code dialog sends
	 * the same values. The button stays disabled until onFinish runs.
	 */
	private void loginWithCode(String imgcode){
		// Reports the sign-in to analytics under the phone before the server has confirmed it.
		MobclickAgent.onProfileSignIn(phone);
		showLoading();
		UrlHelper help = new UrlHelper("user/login");
		help.addParam("phone", phone);
		help.addParam("password", password);
		help.addParam("code", imgcode);
		// 1001 is the command id the three HttpListener callbacks check, so a request from this
		// screen under any other id is ignored by them.
		HttpHelper helper = new HttpHelper(1001, getActivity());
		helper.request(help, this);
		// Disabling the button blocks a second request while one is in flight; onFinish enables it
		// again.
		loginBt.setEnabled(false);
	}

	@Override
	public void onSuccess(JsonObject jObj, int cmd) {
		if (cmd == 1001) {
			// Only a successful password login saves the phone, which is what initView prefills on
			// the next visit.
			PrefHelper.putString("key_login_tel", phone);
			CustomToast.show(jObj.get("msg"));
			HSApplication.updateUser(jObj);
			// The three broadcasts and the LoginEvent let other screens refresh for the new user.
			sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_forum_top"));
			sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_forum_news_top"));
			sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_material_top"));
			EventBus.getDefault().post(new LoginEvent(1));
			// Resetting the last update time to 0 marks cached data as stale for the new session.
			HSApplication.setLastUpdateTime(0L);
			// A user with no nickname is sent on to profile settings; this screen finishes in
			// either case.
			if (TextUtils.isEmpty(HSApplication.getUserInfo().getNickName())) {
				Intent intent = new Intent(this, ProfileSettingActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	public boolean onFinish(int cmd) {
		// Clears the loading state and re-enables the login button, the pair set in loginWithCode.
		if (cmd == 1001) {
			hideLoading();
			loginBt.setEnabled(true);
		}
		return false;
	}

	@Override
	public boolean onError(JsonObject jObj, int cmd, boolean netError) {
		if (cmd == 1001) {
			// Any state other than 101 shows the server's message, and the user can tap login
			// again.
			int errorCode = jObj.getInt("state");
			if(errorCode==101){//显示验证码输入框
				showImageCodeDialog();
			}else{
				CustomToast.show(jObj.get("msg"));
			}
		}
		return false;
	}

	/**
	 * Returns true only when the phone is non-empty and the password is 6 to 16 characters long.
	 * At most one toast appears, for the first failed check.
	 */
	public boolean checkInput(String phone, String password) {
		boolean result = false;
		// do-while(false) lets each failed check break straight to the single return with result
		// still false.
		do {
			if (TextUtils.isEmpty(phone)) {
				CustomToast.show(R.string.toast_no_uid);
				break;
			}
			if (TextUtils.isEmpty(password)) {
				CustomToast.show(R.string.toast_no_pwd);
				break;
			}
			// For example, a 5-character password fails here with the length toast, while a
			// 16-character one passes.
			if (password.length() > 16 || password.length() < 6) {
				CustomToast.show(R.string.toast_pwd_length);
				break;
			}
			result = true;
		} while (false);
		return result;
	}

	@Override
	protected BaseController createController() {
		return createLoginController();
	}

	/**
	 * Overridable factory; onClick casts getController() to LoginController, so an override must
	 * return a LoginController or a subclass of it.
	 */
	protected LoginController createLoginController(){
		return new LoginController();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Password login results reach this screen through onSuccess and onError, so these contract
	 * callbacks do nothing.
	 */
	@Override
	public void onLoginSuccess(JsonObject jObj) {
	}

	@Override
	public void onLoginFailed(JsonObject jObj) {
	}

	@Override
	public void onBindRequired(JsonObject jObj) {
		// An unbound third-party account goes to RegisterActivity with reg_type 4, carrying the
		// action URL, title and WeChat profile fields from the response.
		Bundle b=new Bundle();
		b.putBoolean("isReg", false);
		b.putInt("reg_type",4);
		b.putString("url",jObj.get("action_url"));
		b.putString("title",jObj.get("title"));
		b.putString("open_id",jObj.get("open_id"));
		b.putString("nickname",jObj.get("nickname"));
		b.putString("headimgurl",jObj.get("headimgurl"));
		RegisterActivity.launch(this,b);
		// Removes this screen through ActivityStack instead of calling finish directly.
		ActivityStack.pop(this);
	}

	@Override
	public void onBindLoginSuccess(JsonObject jObj) {
		// Runs the same steps as onSuccess, except it stores no phone and shows no toast.
		HSApplication.updateUser(jObj);
		sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_forum_top"));
		sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_forum_news_top"));
		sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_material_top"));
		EventBus.getDefault().post(new LoginEvent(1));
		HSApplication.setLastUpdateTime(0L);
		if(TextUtils.isEmpty(HSApplication.getUserInfo().getNickName())){
			Intent intent = new Intent(this, ProfileSettingActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onSmsCodeSent(JsonObject jObj) {

	}

	@Override
	public void onPause(){
		super.onPause();
		// The page name here must match the one passed to onPageStart in onResume so that
		// analytics can pair each start with its end.
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}
}
