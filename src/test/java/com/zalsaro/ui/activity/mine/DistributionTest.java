/*
 * Exercises the distribution dashboard, opened from the mine tab's invite banner with a balance of
 * 88.50. One test walks through withdrawals that are refused and one that goes through, then the
 * account records and their withdrawal filter. The other checks the invite screen's guide dialog
 * and share panel. Screens are opened with MineTabTest's open and found with withText;
 * dialogMessage reads the latest dialog that is still showing.
 */
package com.zalsaro.ui.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.ProxyShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.zalsaro.ui.fragment.MineTabTest.clickable;
import static com.zalsaro.ui.fragment.MineTabTest.mineTab;
import static com.zalsaro.ui.fragment.MineTabTest.open;
import static com.zalsaro.ui.fragment.MineTabTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DistributionTest extends AppTest {

    /** The distribution dashboard, opened from the mine tab's invite banner. */
    private static MineDistributionActivity dashboard(String phone) throws Exception {
        MainActivity main = mineTab(phone);
        MineDistributionActivity dashboard = (MineDistributionActivity) open(main, main.findViewById(R.id.iv_share_img));
        // The dashboard counts as ready once the balance reads 88.50, the figure both tests start
        // from.
        Backend.await(() -> "88.50".equals(text(dashboard, R.id.tv_remains_val)));
        return dashboard;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest dialog's message only while that dialog is showing. A missing or
     * dismissed dialog, or one with no tv_message, reads as an empty string.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(R.id.tv_message) : null;
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void withdrawalOverTheMaximumIsRefusedAndOneWithinItLowersTheBalance() throws Exception {
        MineDistributionActivity dashboard = dashboard("13700000086");
        assertEquals("可提现(元)", text(dashboard, R.id.tv_remains_title));
        Activity withdraw = open(dashboard, dashboard.findViewById(R.id.btn_withdraw));
        EditText amount = (EditText) withdraw.findViewById(R.id.et_withdraw_amount);
        // The amount field is prefilled with the balance, shown as 88.5 rather than 88.50.
        Backend.await(() -> "88.5".equals(amount.getText().toString()));
        ((EditText) withdraw.findViewById(R.id.et_real_name)).setText("王小明");
        ((EditText) withdraw.findViewById(R.id.et_alipay_account)).setText("wang@example.com");
        amount.setText("0");
        // Clearing old toasts lets the wait match only the toast this click raises.
        ShadowToast.reset();
        Backend.click(withdraw.findViewById(R.id.btn_withdraw));
        Backend.await(() -> "请输入正确的提现金额".equals(ShadowToast.getTextOfLatestToast()));
        amount.setText("100");
        Backend.click(withdraw.findViewById(R.id.btn_withdraw));
        // 100 is more than 88.5, so a refusal dialog shows as soon as the click returns, with no
        // wait.
        assertEquals("当前可提现金额最高为¥88.5，请核对。", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        amount.setText("20");
        Backend.click(withdraw.findViewById(R.id.btn_withdraw));
        // 20 is within the balance, so the request is sent and the wait covers the server's reply.
        Backend.await(() -> "提现申请已提交，预计1-3个工作日到账".equals(dialogMessage()));
        Backend.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        assertTrue(withdraw.isFinishing());
        // Robolectric doesn't deliver the result, so it is handed to the dashboard by hand. After
        // RESULT_OK the balance must read 88.50 − 20 = 68.50, with 20.00 withdrawn.
        shadowOf(dashboard).receiveResult(withdraw.getIntent(), Activity.RESULT_OK, null);
        Backend.await(() -> "68.50".equals(text(dashboard, R.id.tv_remains_val)));
        assertEquals("20.00", text(dashboard, R.id.tv_already_withdraw_val));

        Activity records = open(dashboard, withText(dashboard.findViewById(R.id.ll_bottom_container), "账户记录"));
        RecyclerView list = (RecyclerView) records.findViewById(R.id.rv_content_list);
        // All records show six entries; the 提现记录 filter narrows them to two, with -20.00 in the
        // first row.
        Backend.await(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 6);
        Backend.await(() -> withText(records.findViewById(R.id.fl_head_container), "提现记录") != null);
        Backend.click(clickable(withText(records.findViewById(R.id.fl_head_container), "提现记录")));
        Backend.await(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 2 && list.getChildCount() == 2);
        assertEquals("-20.00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_draw_value)).getText().toString());
    }

    @Test
    public void inviteScreenShowsTheGuideAndSharesTheUsersInvite() throws Exception {
        MineDistributionActivity dashboard = dashboard("13700000087");
        // Waits for the invite image to get a click listener before tapping it.
        Backend.await(() -> dashboard.findViewById(R.id.iv_invite_friends).hasOnClickListeners());
        Activity invite = open(dashboard, dashboard.findViewById(R.id.iv_invite_friends));
        assertEquals(ProxyShareActivity.class, invite.getClass());
        Backend.await(() -> "邀请攻略".equals(text(invite, R.id.tv_invite_guide)));
        Backend.click(invite.findViewById(R.id.tv_invite_guide));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Backend.click(invite.findViewById(R.id.tv_invite_friend));
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The share title masks the middle digits of the phone number: 13700000087 becomes
        // 137****0087.
        assertEquals("137****0087邀请你一起学习", ((TextView) sheet.getContentView().findViewById(R.id.tv_share_panel_title)).getText().toString());
        // Waits for the invite card to accept long clicks.
        Backend.await(() -> invite.findViewById(R.id.card_view).isLongClickable());
    }
}
