/*
 * Callbacks the login screen implements: SMS code sent, binding required or completed after
 * third-party login, and login success or failure.
 */
package com.zalsaro.contract;

import com.zalsaro.common.IBaseView;
import com.zalsaro.network.JsonObject;

public interface LoginContract {
	interface LoginView extends IBaseView {
		void onSmsCodeSent(JsonObject response);
		void onBindRequired(JsonObject response); // 第三方登录成功但是账户未绑定
		void onBindLoginSuccess(JsonObject response);
		void onLoginSuccess(JsonObject response);
		void onLoginFailed(JsonObject response);
	}
}
