/*
 * Robolectric tests of the login screen's flows against Backend. They cover password login,
 * password-only mode when quick login is off, repeated wrong passwords that lead to an image-code
 * dialog, and SMS sign-up of an unknown phone. They also cover social-platform login that binds a
 * phone through RegisterActivity, plus the agreement and suggestion links. setUp starts the
 * backend and gets a signed-out LoginActivity before every test. The tests read the SMS and image
 * codes the server issued from Backend.server. passwordLogin is public so other tests can reuse
 * its tap order.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.StartActivityTest;
import com.zalsaro.ui.activity.mine.BasicSettingActivity;
import com.zalsaro.util.PrefHelper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {
    /**
     * Rebuilt before every test; the quick-login test replaces it with a screen built after its
     * preference is set.
     */
    private LoginActivity activity;

    @Before
    public void setUp() {
        Backend.start();
        // Each test starts from the LoginActivity the signed-out launch helper returns.
        activity = StartActivityTest.launchSignedOut();
    }

    private void click(int id) {
        Backend.click(activity.findViewById(id));
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the phone, taps 密码登录, types the password and taps 登录. */
    public static void passwordLogin(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText(phone);
        // In the default mode the same field takes the SMS code (see smsLoginSignsUpANewPhone). So
        // the switch to password mode is tapped before the password is typed.
        Backend.click(activity.findViewById(R.id.tv_switch_login_mode));
        ((EditText) activity.findViewById(R.id.et_login_pwd)).setText(password);
        Backend.click(activity.findViewById(R.id.btn_login_action));
    }

    /**
     * The error shown under the password field, or null when there is none.
     */
    private CharSequence passwordError() {
        return ((TextInputLayout) activity.findViewById(R.id.til_pwd_area)).getError();
    }

    @Test
    public void passwordLoginOpensMain() throws Exception {
        passwordLogin(activity, "13800000000", "abc123");
        // A successful login finishes the login screen. The stored user then has the expected id,
        // and the next started activity is MainActivity.
        Backend.await(() -> activity.isFinishing());
        assertEquals("1001", HSApplication.getUserInfo().getUserId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutQuickLoginTheScreenLogsInByPassword() throws Exception {
        // With show_quickLogin false the screen opens already taking a password, so no mode switch
        // is tapped before typing it.
        PrefHelper.putBoolean("show_quickLogin", false);
        // Built again because the activity from setUp was created before the preference changed.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(R.id.et_login_phone, "13800000000");
        type(R.id.et_login_pwd, "abc123");
        click(R.id.btn_login_action);
        Backend.await(() -> activity.isFinishing());
        assertEquals("1001", HSApplication.getUserInfo().getUserId());
    }

    @Test
    public void refusedPasswordShowsServerMessageThenAsksForImageCode() throws Exception {
        String phone = "13800000001";
        // The phone is registered first, so the refusal under test is for a wrong password.
        Backend.register(phone);
        type(R.id.et_login_phone, phone);
        click(R.id.tv_switch_login_mode);
        type(R.id.et_login_pwd, "wrong1");
        // Each of three refused attempts shows the server's message under the field. The error is
        // cleared after each one so the next wait sees a fresh message rather than the old one.
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_login_action);
            Backend.await(() -> "密码错误".equals(String.valueOf(passwordError())));
            ((TextInputLayout) activity.findViewById(R.id.til_pwd_area)).setError(null);
        }
        // The fourth attempt must bring up a showing dialog, and the server must hold a pending
        // image code for this phone. The test waits for both.
        click(R.id.btn_login_action);
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Backend.server.pendingImageCode(phone) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_image_code)).setText(Backend.server.pendingImageCode(phone));
        dialog.findViewById(R.id.btn_image_code_ok).performClick();
        Backend.await(() -> "密码错误".equals(String.valueOf(passwordError())));
        assertTrue(HSApplication.getUserInfo().getUserId().isEmpty());
    }

    @Test
    public void smsLoginSignsUpANewPhone() throws Exception {
        String phone = "13800000002";
        type(R.id.et_login_phone, phone);
        // Asking for a code records it on the server, and the test waits until it can read the
        // code back.
        click(R.id.tv_get_code);
        Backend.await(() -> Backend.server.smsCode(phone) != null);
        type(R.id.et_login_pwd, Backend.server.smsCode(phone));
        click(R.id.btn_login_action);
        Backend.await(() -> !HSApplication.getUserInfo().getUserId().isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A phone with no account is signed up. So the next screen is BasicSettingActivity with
        // initialize set to true, not the main screen.
        assertEquals(BasicSettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("initialize", false));
    }

    @Test
    public void wechatLoginBindsAPhoneThenLogsIn() throws Exception {
        // Set before the tap so the platform login returns this account, whose nickname the new
        // user must end up with.
        Platform.setAccount(Wechat.NAME, "wx_union_1", "", "微信同学");
        click(R.id.iv_wx_login);
        // The platform login answers in the background, so the test waits until any activity has
        // been started.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent bind = shadowOf(activity).getNextStartedActivity();
        // The binding intent carries its mode as reg_type inside the BUNDLE extra, and the same
        // intent builds the RegisterActivity below.
        assertEquals(4, bind.getBundleExtra("BUNDLE").getInt("reg_type"));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, bind).setup().get();
        String phone = "13800000005";
        // The phone gets its SMS code through the image dialog. Entering that code and confirming
        // both binds the phone and logs in.
        RegisterActivityTest.receiveCodeThroughImageDialog(register, phone);
        ((EditText) register.findViewById(R.id.et_login_code)).setText(Backend.server.smsCode(phone));
        Backend.click(register.findViewById(R.id.btn_ok));
        Backend.await(() -> !HSApplication.getUserInfo().getUserId().isEmpty());
        // The nickname comes from the platform account set at the start of the test.
        assertEquals("微信同学", HSApplication.getUserInfo().getNickName());
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void protocolOpensTheAgreement() throws Exception {
        click(R.id.tv_login_protocol);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The agreement page sets its title after loading, so the test waits for it rather than
        // checking at once.
        WebBaseViewActivity page = Robolectric.buildActivity(WebBaseViewActivity.class, next).setup().get();
        TextView title = (TextView) page.findViewById(R.id.tv_title_common);
        Backend.await(() -> "用户协议".equals(title.getText().toString()));
    }

    @Test
    public void suggestionIsSent() throws Exception {
        click(R.id.tv_login_suggest);
        // The suggestion screen is built from the intent the login screen has just started.
        SuggestionActivity suggest = Robolectric.buildActivity(SuggestionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) suggest.findViewById(R.id.et_suggest_content)).setText("收不到验证码");
        Backend.click(suggest.findViewById(R.id.btn_suggest_submit));
        Backend.await(suggest::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(suggest).getResultCode());
        // The test matches the whole stored entry, prefix included, in the server's list of
        // suggestions.
        assertTrue(Backend.server.suggestions().contains("31: 收不到验证码"));
    }
}
