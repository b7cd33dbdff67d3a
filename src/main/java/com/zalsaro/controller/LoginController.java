/*
 * Drives the login screen's network calls. Each public method shows the view's loading indicator,
 * builds a UrlHelper request and sends it through a new HttpHelper. Its listener passes the JSON
 * response to one LoginContract callback and hides loading in onFinish. Only login reports errors
 * to the view; the SMS and binding requests ignore them in onError.
 */
package com.zalsaro.controller;

import android.text.TextUtils;

import com.zalsaro.contract.LoginContract;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.umeng.analytics.MobclickAgent;

public class LoginController extends BaseController<LoginContract.LoginView> {
	public void sendSmsCode(String phone) {
		getView().showLoading();

		UrlHelper url = new UrlHelper("user/phoneCode");
		url.addParam("phone", phone);
		// The code parameter is sent empty when only requesting an SMS code.
		url.addParam("code", "");

		new HttpHelper(getContext()).request(url, new HttpHelper.HttpListener() {
			@Override
			public void onSuccess(JsonObject response, int type) {
				getView().onSmsCodeSent(response);
			}

			@Override
			public boolean onFinish(int type) {
				getView().hideLoading();
				return false;
			}

			@Override
			public boolean onError(JsonObject response, int type, boolean netError) {
				return false;
			}
		});
	}

	public void bindThirdParty(String openId, String headImgUrl, String nickName) {
		getView().showLoading();

		UrlHelper url = new UrlHelper("user/bindLogin");
		url.addParam("open_id", openId);
		url.addParam("headimgurl", headImgUrl);
		url.addParam("nickname", nickName);

		new HttpHelper(getContext()).request(url, new HttpHelper.HttpListener() {
			@Override
			public void onSuccess(JsonObject response, int type) {
				// 判断user_id是否为空
				if (TextUtils.isEmpty(response.get("user_id"))) {
					// TextUtils.isEmpty treats a missing (null) user_id the same as an empty one,
					// so either case sends the user to binding.
					getView().onBindRequired(response);
				} else {
					getView().onBindLoginSuccess(response);
				}
			}

			@Override
			public boolean onFinish(int type) {
				getView().hideLoading();
				return false;
			}

			@Override
			public boolean onError(JsonObject response, int type, boolean netError) {
				return false;
			}
		});
	}

	/**
	 * 普通登录和快捷登录
	 *
	 * @param type  普通登录为1，快捷登录为2
	 */
	public void login(String phone, String password, String code, int type) {
		// Records the sign-in with analytics before the request is sent, so failed attempts are
		// recorded too.
		MobclickAgent.onProfileSignIn(phone);

		getView().showLoading();

		// Any type other than 1 is treated as quick login.
		String method = type == 1 ? "user/login" : "user/quickLogin";

		final UrlHelper url = new UrlHelper(method);
		url.addParam("phone", phone);
		url.addParam("password", type == 1 ? password : "");
		// Quick login carries the SMS code in the password argument: login("p", "1234", null, 2)
		// sends password "" and code "1234".
		url.addParam("code", type == 1 ? code : password);

		new HttpHelper(getContext()).request(url, new HttpHelper.HttpListener() {
			// Inside these callbacks, type is the listener's parameter and shadows the login type
			// argument.
			@Override
			public void onSuccess(JsonObject response, int type) {
				getView().onLoginSuccess(response);
			}

			@Override
			public boolean onFinish(int type) {
				getView().hideLoading();
				return false;
			}

			@Override
			public boolean onError(JsonObject response, int type, boolean netError) {
				getView().onLoginFailed(response);
				return false;
			}
		});
	}
}
