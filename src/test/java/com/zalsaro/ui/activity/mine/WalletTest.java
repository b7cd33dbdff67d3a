/*
 * Drives the wallet screens reached from the mine tab against the stub Backend server, checking
 * what the screens show and what the server reports afterwards. Each test uses a phone number no
 * other test here uses. The helpers chain together: wallet opens the account screen and waits for
 * its balance, newestBill opens the bill list from that screen, and submitAndExpectToast clears
 * earlier toasts before tapping submit. After the UI steps, server state is read back with direct
 * Backend.post calls.
 */
package com.zalsaro.ui.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.general.WebBaseViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.zalsaro.ui.fragment.MineTabTest.mineTab;
import static com.zalsaro.ui.fragment.MineTabTest.open;
import static com.zalsaro.ui.fragment.MineTabTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTest {

    /**
     * Signs phone in through the mine tab and taps the row labelled 我的账户 in the shop section. It
     * returns only once tv_account_num reads ￥120.00, so later reads of the other figures come
     * after the account data has arrived. Every account these tests open therefore has to show
     * that figure.
     */
    private static MineAccountActivity wallet(String phone) throws Exception {
        MainActivity main = mineTab(phone);
        MineAccountActivity wallet = (MineAccountActivity) open(main, withText(main.findViewById(R.id.ll_mine_shop_content), "我的账户"));
        Backend.await(() -> "￥120.00".equals(((TextView) wallet.findViewById(R.id.tv_account_num)).getText().toString()));
        return wallet;
    }

    /** The title and amount of the newest row of the wallet's bill details. */
    private static String newestBill(MineAccountActivity wallet) throws Exception {
        // Tapping the title bar's menu text opens the bill screen. The wait also looks for
        // tv_record_title in row 0, so the row read below is a bill row with a title to read.
        Activity bills = open(wallet, wallet.findViewById(R.id.tv_menu_text));
        RecyclerView list = (RecyclerView) bills.findViewById(R.id.rv_content_list);
        Backend.await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_record_title) != null);
        // Joins title and state with a space, e.g. "提现 -￥10.00" after a withdrawal of 10.
        return text(list.getChildAt(0), R.id.tv_record_title) + " " + text(list.getChildAt(0), R.id.tv_record_state);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen has asked for the SMS code (the sign-up before it asked without "voice"). */
    private static boolean codeRequested() {
        return Backend.server.lastParams("user/phoneCode").containsKey("voice");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void submitAndExpectToast(Activity screen, String toast) throws Exception {
        // Resetting first means a toast left by an earlier submit, possibly with the same text,
        // cannot satisfy the wait. Every screen this helper is used on has its submit button under
        // btn_account_set_pwd.
        ShadowToast.reset();
        Backend.click(screen.findViewById(R.id.btn_account_set_pwd));
        Backend.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void walletAsksForAPayPasswordThatTheSmsCodeSets() throws Exception {
        String phone = "13700000083";
        MineAccountActivity wallet = wallet(phone);
        // Read straight after wallet returns, since the wait there has already seen the account
        // data.
        assertEquals("￥156.50", ((TextView) wallet.findViewById(R.id.tv_account_total_num)).getText().toString());
        // Without a pay password the wallet's latest dialog is this prompt, and its save button
        // leads to the screen that sets one.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("为了您的账户安全，请先设置支付密码", ((TextView) tip.findViewById(R.id.tv_account_dialog_tip)).getText().toString());

        Activity set = open(wallet, tip.findViewById(R.id.tv_account_save));
        Backend.click(set.findViewById(R.id.tv_account_get_code));
        // The code request has to reach the server before smsCode(phone) is read below.
        Backend.await(WalletTest::codeRequested);
        type(set, R.id.et_account_pwd, "pay123");
        type(set, R.id.et_account_pwd_re, "pay124");
        type(set, R.id.et_account_code, Backend.server.smsCode(phone));
        // Three submits exercise the checks in turn. Mismatched pay123/pay124 is refused even with
        // the right code. Matching passwords with code 000000 are refused next. The real code then
        // succeeds and finishes the screen.
        submitAndExpectToast(set, "两次密码设置不相同，请重新输入");
        type(set, R.id.et_account_pwd_re, "pay123");
        type(set, R.id.et_account_code, "000000");
        submitAndExpectToast(set, "验证码错误");
        type(set, R.id.et_account_code, Backend.server.smsCode(phone));
        submitAndExpectToast(set, "设置成功");
        assertTrue(set.isFinishing());
        // The server's account data for the signed-in user must show set_pwd true, so the password
        // was stored and not only reported.
        assertTrue(new JsonObject(Backend.post("account/account?user_id=" + HSApplication.getUserInfo().getUserId())).getJsonObject("data").getJsonObject("set_pwd").getBool("set_pwd"));
    }

    @Test
    public void withdrawalNeedsThePayPasswordAndLowersTheBalance() throws Exception {
        String phone = "13700000093";
        // The pay password is set directly on the server by registering, asking for a code and
        // posting the password with that code. The wallet therefore opens with a password already
        // set.
        Backend.register(phone);
        Backend.post("user/phoneCode?phone=" + phone);
        Backend.post("account/paypwd?password=pay123&repassword=pay123&phone=" + phone + "&code=" + Backend.server.smsCode(phone));
        MineAccountActivity wallet = wallet(phone);
        Activity withdraw = open(wallet, wallet.findViewById(R.id.btn_account_poll));
        assertEquals(WithdrawalActivity.class, withdraw.getClass());
        // The withdrawable balance starts at 30.00. After withdrawing 10, the checks below expect
        // 30 - 10 = 20.00 withdrawable and 156.50 - 10 = 146.50 in total.
        Backend.await(() -> "可提现余额：￥30.00".equals(((TextView) withdraw.findViewById(R.id.tv_withdraw_valid)).getText().toString()));
        type(withdraw, R.id.et_withdraw_amount, "10");
        // The wrong password pay999 must be refused with a toast before the right one, pay123,
        // finishes the screen.
        type(withdraw, R.id.et_withdraw_pay_pwd, "pay999");
        ShadowToast.reset();
        Backend.click(withdraw.findViewById(R.id.btn_withdraw));
        Backend.await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(withdraw, R.id.et_withdraw_pay_pwd, "pay123");
        Backend.click(withdraw.findViewById(R.id.btn_withdraw));
        Backend.await(withdraw::isFinishing);
        // The wallet is opened afresh, so its figures come from a new fetch rather than from the
        // screen that started the withdrawal.
        MineAccountActivity after = wallet(phone);
        assertEquals("￥20.00", text(after.getWindow().getDecorView(), R.id.tv_account_mine_num));
        assertEquals("￥146.50", text(after.getWindow().getDecorView(), R.id.tv_account_total_num));
        assertEquals("提现 -￥10.00", newestBill(after));
    }

    @Test
    public void rechargeOpensTheUnpaidOrderAndListsItInTheBillDetailsAndTheNotesOpen() throws Exception {
        MineAccountActivity wallet = wallet("13700000084");
        Activity notes = open(wallet, wallet.findViewById(R.id.tv_account_detail_tip));
        // The notes screen loads its text into the WebView as HTML data, so the check reads the
        // shadow's last loadDataWithBaseURL call rather than a URL.
        Backend.await(() -> shadowOf((WebView) notes.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) notes.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("充值余额可用于购买课程和商品"));
        Backend.click(wallet.findViewById(R.id.btn_account_put));
        Dialog put = ShadowDialog.getLatestDialog();
        ((EditText) put.findViewById(R.id.et_account_money)).setText("50");
        // A recharge of 50 is entered in the dialog, and tapping next finishes the wallet and
        // starts the pay page.
        Backend.click(put.findViewById(R.id.tv_account_pay_next));
        Backend.await(wallet::isFinishing);
        Intent pay = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WebBaseViewActivity.class.getName(), pay.getComponent().getClassName());
        // Robolectric does not run a started activity by itself, so the pay page is built and set
        // up here from the captured intent.
        WebView page = (WebView) Robolectric.buildActivity(WebBaseViewActivity.class, pay).setup().get().findViewById(R.id.wv_content);
        Backend.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("￥50</p><p>支付状态：未支付"));
        // The new bill row must read as an unpaid recharge of +￥50.00, matching the unpaid status
        // the pay page showed.
        MineAccountActivity after = wallet("13700000084");
        assertEquals("账户充值（未支付） +￥50.00", newestBill(after));
    }

    @Test
    public void loginPasswordChangesBySmsCodeThenByTheOldPassword() throws Exception {
        String phone = "13700000085";
        MainActivity main = mineTab(phone);
        Activity settings = open(main, main.findViewById(R.id.iv_mine_setting_icon));
        // left before the code request's delay is up, the screen asks for no code
        ActivityController<AccountPwdSetActivity> left = Robolectric.buildActivity(AccountPwdSetActivity.class, new Intent().putExtra("reg_type", 1)).setup();
        left.pause().stop().destroy();
        // Sleeping 2 seconds of real time and idling the main looper by the same span lets a
        // delayed request fire, whether it waits on a thread or on the looper.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(codeRequested());
        // From settings the SMS option opens a screen that asks for the code by itself, without a
        // tap.
        Activity sms = open(settings, settings.findViewById(R.id.tv_setting_pwd_sms));
        Backend.await(WalletTest::codeRequested);
        // the request and its loading dialog come on the main thread
        assertSame(sms, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // Both password screens mask their password fields.
        assertTrue(((EditText) sms.findViewById(R.id.et_account_pwd)).getTransformationMethod() instanceof PasswordTransformationMethod);
        type(sms, R.id.et_account_pwd, "new456");
        type(sms, R.id.et_account_code, "000000");
        submitAndExpectToast(sms, "验证码错误");
        type(sms, R.id.et_account_code, Backend.server.smsCode(phone));
        submitAndExpectToast(sms, "密码修改成功");
        // The test takes state "0" from a login with the new password as proof that the server
        // holds the change.
        assertEquals("0", new JsonObject(Backend.post("user/login?password=new456&phone=" + phone)).get("state"));

        // On the old-password screen, et_account_pwd holds the current password and
        // et_account_pwd_re the new one. abc123 is refused, new456 from the SMS change is
        // accepted, and new789 becomes the login password.
        Activity old = open(settings, settings.findViewById(R.id.tv_setting_pwd_old));
        assertTrue(((EditText) old.findViewById(R.id.et_account_pwd_re)).getTransformationMethod() instanceof PasswordTransformationMethod);
        type(old, R.id.et_account_pwd, "abc123");
        type(old, R.id.et_account_pwd_re, "new789");
        submitAndExpectToast(old, "旧密码错误");
        type(old, R.id.et_account_pwd, "new456");
        submitAndExpectToast(old, "密码修改成功");
        assertEquals("0", new JsonObject(Backend.post("user/login?password=new789&phone=" + phone)).get("state"));
    }
}
