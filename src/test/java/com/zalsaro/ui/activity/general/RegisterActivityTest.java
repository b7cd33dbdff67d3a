/*
 * Robolectric tests of RegisterActivity in its modes against Backend: registration,
 * forgot-password reset, SMS quick login, changing the signed-in user's phone, voice codes and the
 * agreement link. The screen is reached three ways: through the old login screen's buttons,
 * through 忘记密码？ on the launch login screen, or built directly with reg_type 3. The helpers share
 * one order. Type the phone and request a code, answer the image dialog when one appears, and wait
 * for the server to hold the SMS code. Then submit that code with a password.
 * receiveCodeThroughImageDialog is package-visible so LoginActivityTest can reuse it when binding
 * a phone.
 */
package com.zalsaro.ui.activity.general;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.StartActivityTest;
import com.zalsaro.ui.activity.mine.BasicSettingActivity;
import com.zalsaro.ui.fragment.MineTabTest;
import com.zalsaro.util.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppTest {

    @Before
    public void setUp() {
        // Backend is started before any screen is built.
        Backend.start();
    }

    /** Register and SMS login open from the buttons of LoginOldActivity, which no screen opens. */
    private static RegisterActivity open(int button) throws Exception {
        Backend.await(() -> PrefHelper.getBoolean("show_quickLogin", false)); // config/init's, at the start
        LoginOldActivity login = Robolectric.setupActivity(LoginOldActivity.class);
        // The button tapped picks the mode: the tests use register_bt for registration and
        // tv_quick_login for SMS login.
        return (RegisterActivity) MineTabTest.open(login, login.findViewById(button));
    }

    /** From the login screen the launch shows: 密码登录, then 忘记密码？; builds the screen that opens. */
    private static RegisterActivity forgotPassword() {
        LoginActivity login = StartActivityTest.launchSignedOut();
        // The 忘记密码？ link is looked up by its text only after switching to password mode.
        Backend.click(login.findViewById(R.id.tv_switch_login_mode));
        return (RegisterActivity) MineTabTest.open(login, MineTabTest.withText(login.getWindow().getDecorView(), "忘记密码？"));
    }

    private static void type(RegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the phone, taps "get code", answers the image code dialog and waits for the SMS. */
    static void receiveCodeThroughImageDialog(RegisterActivity activity, String phone) throws Exception {
        type(activity, R.id.et_login_phone, phone);
        // The timer view is also the get-code button. While counting down, its text ends with
        // 秒后重发.
        Backend.click(activity.findViewById(R.id.timer));
        answerImageDialog(phone);
    }

    private static void answerImageDialog(String phone) throws Exception {
        // The dialog and the server's pending image code are both awaited, since either may appear
        // first.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && Backend.server.pendingImageCode(phone) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_image_code)).setText(Backend.server.pendingImageCode(phone));
        // After the right image code the server sends the SMS code. Waiting for it here lets
        // callers submit straight away.
        dialog.findViewById(R.id.btn_image_code_ok).performClick();
        Backend.await(() -> Backend.server.smsCode(phone) != null);
    }

    private static void submit(RegisterActivity activity, String phone, String password) throws Exception {
        // smsCode is read only after a wait has seen it non-null, so the code typed is the one the
        // server issued for this phone.
        type(activity, R.id.et_login_code, Backend.server.smsCode(phone));
        type(activity, R.id.et_login_pwd, password);
        Backend.click(activity.findViewById(R.id.btn_ok));
    }

    @Test
    public void registerOpensBasicSettings() throws Exception {
        RegisterActivity activity = open(R.id.register_bt);
        String phone = "13900000001";
        type(activity, R.id.et_login_phone, phone);
        // In register mode the timer tap sends the SMS code without any image dialog, unlike the
        // quick-login and change-phone paths.
        Backend.click(activity.findViewById(R.id.timer));
        Backend.await(() -> Backend.server.smsCode(phone) != null);
        submit(activity, phone, "abc123");
        // The wait needs a dialog that has a message view, not just any latest dialog.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.regist_success), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Confirming the dialog starts BasicSettingActivity with initialize true and leaves the
        // new user signed in.
        dialog.findViewById(R.id.positive).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BasicSettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("initialize", false));
        assertFalse(HSApplication.getUserInfo().getUserId().isEmpty());
    }

    @Test
    public void voiceCodeGoesThroughTheImageCode() throws Exception {
        RegisterActivity activity = forgotPassword();
        String phone = "13900000002";
        type(activity, R.id.et_login_phone, phone);
        // The voice-code button also goes through the image-code dialog.
        Backend.click(activity.findViewById(R.id.tv_send_voice));
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && Backend.server.pendingImageCode(phone) != null);
        ImageView image = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_image_code);
        // Waits until the dialog image is no longer the default image and shows a loaded code.
        Backend.await(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.default_image);
        // a code image that fails to load again is replaced by the default image, not by nothing
        Drawable code = image.getDrawable();
        // Failures are queued on the image-code endpoint before the tap that reloads the image.
        Backend.server.fail("user/imageCode");
        Backend.server.fail("user/imageCode"); // Glide asks a second time by another loader
        Backend.click(image);
        Backend.await(() -> image.getDrawable() != code);
        assertNotNull(image.getDrawable());
        // The dialog is then answered as usual. The timer's countdown text shows that the voice
        // code went out.
        answerImageDialog(phone);
        Backend.await(() -> ((TextView) activity.findViewById(R.id.timer)).getText().toString().endsWith("秒后重发"));
    }

    @Test
    public void resetPasswordLetsTheNewOneLogIn() throws Exception {
        String phone = "13900000003";
        // The phone is registered first so there is a password to reset.
        Backend.register(phone);
        RegisterActivity activity = forgotPassword();
        type(activity, R.id.et_login_phone, phone);
        Backend.click(activity.findViewById(R.id.timer));
        // Forgot-password sends the code without an image dialog, and the countdown text is the
        // sign it was sent.
        Backend.await(() -> ((TextView) activity.findViewById(R.id.timer)).getText().toString().endsWith("秒后重发"));
        submit(activity, phone, "newpwd1");
        Backend.await(activity::isFinishing);
        // The server itself must accept the new password, answering with state 0.
        assertEquals(0, new JsonObject(Backend.post("user/login?phone=" + phone + "&password=newpwd1")).getInt("state"));
    }

    @Test
    public void smsLoginOfANewPhoneAsksForBasicSettings() throws Exception {
        RegisterActivity activity = open(R.id.tv_quick_login);
        String phone = "13900000004";
        receiveCodeThroughImageDialog(activity, phone);
        // An empty password: SMS login needs only the code.
        submit(activity, phone, "");
        Backend.await(activity::isFinishing);
        // The phone is saved on the user, and BasicSettingActivity follows as it does for any new
        // account.
        assertEquals(phone, HSApplication.getUserInfo().getUserTel());
        assertEquals(BasicSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePhoneMovesTheSignedInUser() throws Exception {
        String oldPhone = "13900000005";
        Backend.register(oldPhone);
        Backend.signIn(oldPhone);
        // The user id before the change must still be the same afterwards, with only the phone
        // replaced.
        String userId = HSApplication.getUserInfo().getUserId();
        Bundle changePhone = new Bundle(); // change phone (3) is opened by nothing
        changePhone.putInt("reg_type", 3);
        // The bundle goes under the BUNDLE extra, the same place the social-login intent carries
        // reg_type.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("BUNDLE", changePhone)).setup().get();
        String phone = "13900000006";
        receiveCodeThroughImageDialog(activity, phone);
        submit(activity, phone, "");
        Backend.await(activity::isFinishing);
        assertEquals(userId, HSApplication.getUserInfo().getUserId());
        assertEquals(phone, HSApplication.getUserInfo().getUserTel());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        String phone = "13900000007";
        Backend.register(phone);
        RegisterActivity activity = forgotPassword();
        type(activity, R.id.et_login_phone, phone);
        Backend.click(activity.findViewById(R.id.timer));
        Backend.await(() -> ((TextView) activity.findViewById(R.id.timer)).getText().toString().endsWith("秒后重发"));
        // Picks a code different from the one issued: 000000, or 111111 if 000000 is the one
        // issued.
        type(activity, R.id.et_login_code, "000000".equals(Backend.server.smsCode(phone)) ? "111111" : "000000");
        type(activity, R.id.et_login_pwd, "newpwd1");
        Backend.click(activity.findViewById(R.id.btn_ok));
        // The refusal shows as a toast. The screen stays open, nobody is signed in, and the old
        // password still logs in.
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(HSApplication.getUserInfo().getUserId().isEmpty());
        assertEquals(0, new JsonObject(Backend.post("user/login?phone=" + phone + "&password=abc123")).getInt("state"));
    }

    @Test
    public void agreementOpensFromTheServersAction() throws Exception {
        RegisterActivity activity = open(R.id.register_bt);
        // The agreement opens from the server's answer, so the test waits for a started activity
        // instead of checking at once.
        Backend.click(activity.findViewById(R.id.user_text));
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBaseViewActivity.class.getName(), next.getComponent().getClassName());
        // The url extra holds the relative article path.
        assertEquals("article/view?article_key=agreement_hs", next.getStringExtra("url"));
    }
}
