/*
 * Binds the views of the login layout to LoginActivity's fields and sends their clicks, focus
 * changes and text edits to the activity's handler methods. Then unbind undoes all of it. The
 * constructor looks up each view by id in source and assigns it to the matching target field. It
 * also keeps a private reference to every view that got a listener, plus the two text watchers,
 * because unbind must detach those exact objects. unbind may run only once: it clears target first
 * and throws on a second call, then nulls the target's fields and removes every listener.
 */
package com.zalsaro.ui.activity.general;

import android.support.constraint.Barrier;
import android.support.constraint.Group;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsaro.R;

/**
 * Implements Unbinder so that the owner can release every view reference and listener through a
 * single unbind call.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind runs; unbind treats null here as a repeated call and
   * throws.
   */
  private LoginActivity target;

  /**
   * The phone view and its watcher are kept as a pair because removeTextChangedListener needs the
   * same watcher instance that was added.
   */
  private View phoneView;
  private TextWatcher phoneTextWatcher;
  private View pwdView;
  private TextWatcher pwdTextWatcher;
  /**
   * These click views are held only so that unbind can clear their listeners; the target's own
   * fields are nulled separately.
   */
  private View loginActionView;
  private View wxLoginView;
  private View forgetPwdView;
  private View getCodeView;
  private View switchLoginModeView;
  private View loginProtocolView;
  private View phoneClearView;
  private View loginSuggestView;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id, using the description in the
    // message. castView then throws if the view is not a TextView, so a layout mismatch fails at
    // bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.tv_switch_login_mode, "field 'tvSwitchLoginMode' and method 'switchLoginMode'");
    target.tvSwitchLoginMode = Utils.castView(view, R.id.tv_switch_login_mode, "field 'tvSwitchLoginMode'", TextView.class);
    switchLoginModeView = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap reaches
    // switchLoginMode once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchLoginMode(v);
      }
    });
    // Views with no listener use findRequiredViewAsType, which finds and casts in one step and
    // needs no saved reference for unbind.
    target.tvLoginTitle = Utils.findRequiredViewAsType(source, R.id.tv_login_title, "field 'tvLoginTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.et_login_phone, "field 'etLoginPhone', method 'phoneFocusChange', and method 'phoneChange'");
    target.etLoginPhone = Utils.castView(view, R.id.et_login_phone, "field 'etLoginPhone'", EditText.class);
    phoneView = view;
    // Forwards both gaining and losing focus; phoneFocusChange tells them apart by hasFocus.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.phoneFocusChange(v, hasFocus);
      }
    });
    // Only onTextChanged forwards, and it passes the full current text rather than the changed
    // range. For example, typing a third digit hands phoneChange all three digits. The before and
    // after callbacks stay empty.
    phoneTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        target.phoneChange(charSequence);
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneTextWatcher);
    target.tilPhoneArea = Utils.findRequiredViewAsType(source, R.id.til_phone_area, "field 'tilPhoneArea'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.et_login_pwd, "field 'etLoginPwd', method 'pwdFocusChange', and method 'pwdChange'");
    target.etLoginPwd = Utils.castView(view, R.id.et_login_pwd, "field 'etLoginPwd'", EditText.class);
    pwdView = view;
    // Same focus forwarding as the phone field, sent to pwdFocusChange.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.pwdFocusChange(v, hasFocus);
      }
    });
    // Same pattern as the phone watcher: pwdChange receives the whole password text after each
    // edit.
    pwdTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        target.pwdChange(charSequence);
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(pwdTextWatcher);
    target.tilPwdArea = Utils.findRequiredViewAsType(source, R.id.til_pwd_area, "field 'tilPwdArea'", TextInputLayout.class);
    // Tapping this view asks the activity for an SMS code through getSmsCode.
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'getSmsCode'");
    target.tvGetCode = Utils.castView(view, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getSmsCode(v);
      }
    });
    // The barrier is only looked up and cast; it gets no listener, so unbind just nulls the field.
    target.barrierInputArea = Utils.findRequiredViewAsType(source, R.id.barrier_input_area, "field 'barrierInputArea'", Barrier.class);
    view = Utils.findRequiredView(source, R.id.tv_forget_pwd, "field 'tvForgetPwd' and method 'forgetPwd'");
    target.tvForgetPwd = Utils.castView(view, R.id.tv_forget_pwd, "field 'tvForgetPwd'", TextView.class);
    forgetPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgetPwd(v);
      }
    });
    // The login button is the only Button here, so castView checks for Button rather than
    // TextView.
    view = Utils.findRequiredView(source, R.id.btn_login_action, "field 'btnLoginAction' and method 'loginAction'");
    target.btnLoginAction = Utils.castView(view, R.id.btn_login_action, "field 'btnLoginAction'", Button.class);
    loginActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginAction(v);
      }
    });
    target.tvThirdLoginTitle = Utils.findRequiredViewAsType(source, R.id.tv_third_login_title, "field 'tvThirdLoginTitle'", TextView.class);
    // The image tap goes to wxloginAction; the surrounding third-login views are exposed through
    // groupThirdLoginArea below.
    view = Utils.findRequiredView(source, R.id.iv_wx_login, "field 'ivWxLogin' and method 'wxloginAction'");
    target.ivWxLogin = Utils.castView(view, R.id.iv_wx_login, "field 'ivWxLogin'", ImageView.class);
    wxLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.wxloginAction(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_protocol, "field 'tvLoginProtocol' and method 'checkUserProtocol'");
    target.tvLoginProtocol = Utils.castView(view, R.id.tv_login_protocol, "field 'tvLoginProtocol'", TextView.class);
    loginProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkUserProtocol(v);
      }
    });
    target.groupThirdLoginArea = Utils.findRequiredViewAsType(source, R.id.group_third_login_area, "field 'groupThirdLoginArea'", Group.class);
    // The clear icon beside the phone field sends its taps to clearPhoneContent.
    view = Utils.findRequiredView(source, R.id.iv_phone_clear, "field 'ivPhoneClear' and method 'clearPhoneContent'");
    target.ivPhoneClear = Utils.castView(view, R.id.iv_phone_clear, "field 'ivPhoneClear'", ImageView.class);
    phoneClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearPhoneContent(v);
      }
    });
    target.tvQuickLoginTip = Utils.findRequiredViewAsType(source, R.id.tv_quick_login_tip, "field 'tvQuickLoginTip'", TextView.class);
    // Bound only for its click: the target has no field for this view, so unbind clears its
    // listener but nulls no target field for it.
    view = Utils.findRequiredView(source, R.id.tv_login_suggest, "method 'loginSuggest'");
    loginSuggestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginSuggest(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target before any other step makes every later unbind call throw here instead of
    // touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields drops the activity's references to the layout's views.
    target.tvSwitchLoginMode = null;
    target.tvLoginTitle = null;
    target.etLoginPhone = null;
    target.tilPhoneArea = null;
    target.etLoginPwd = null;
    target.tilPwdArea = null;
    target.tvGetCode = null;
    target.barrierInputArea = null;
    target.tvForgetPwd = null;
    target.btnLoginAction = null;
    target.tvThirdLoginTitle = null;
    target.ivWxLogin = null;
    target.tvLoginProtocol = null;
    target.groupThirdLoginArea = null;
    target.ivPhoneClear = null;
    target.tvQuickLoginTip = null;

    // Each listener is removed from the saved view before that reference is dropped.
    switchLoginModeView.setOnClickListener(null);
    switchLoginModeView = null;
    // Focus listener and text watcher are detached separately. The watcher is removed by identity,
    // so it must be the instance stored at bind time.
    phoneView.setOnFocusChangeListener(null);
    ((TextView) phoneView).removeTextChangedListener(phoneTextWatcher);
    phoneTextWatcher = null;
    phoneView = null;
    pwdView.setOnFocusChangeListener(null);
    ((TextView) pwdView).removeTextChangedListener(pwdTextWatcher);
    pwdTextWatcher = null;
    pwdView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    forgetPwdView.setOnClickListener(null);
    forgetPwdView = null;
    loginActionView.setOnClickListener(null);
    loginActionView = null;
    wxLoginView.setOnClickListener(null);
    wxLoginView = null;
    loginProtocolView.setOnClickListener(null);
    loginProtocolView = null;
    phoneClearView.setOnClickListener(null);
    phoneClearView = null;
    // The suggestion view is last to be released; after this point the binding holds no view,
    // watcher or target.
    loginSuggestView.setOnClickListener(null);
    loginSuggestView = null;
  }
}
