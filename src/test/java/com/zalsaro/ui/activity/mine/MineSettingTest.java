/*
 * Covers screens reached from the mine tab's settings: about us, version check and download, the
 * ring switch, and log out. fromHelpCentre is a public helper that signs a phone in, opens the
 * help centre and taps the row showing a given text. Each test first signs in a phone through
 * mineTab and then opens settings from the header's icon. Results are read from views, PrefHelper
 * values and requests the fake server logged.
 */
package com.zalsaro.ui.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

import static com.zalsaro.ui.fragment.MineTabTest.mineTab;
import static com.zalsaro.ui.fragment.MineTabTest.open;
import static com.zalsaro.ui.fragment.MineTabTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineSettingTest extends AppTest {

    /** Signs phone in, opens the mine tab's help centre (意见反馈), taps its row that shows text and builds the screen it opens. */
    public static Activity fromHelpCentre(String phone, String text) throws Exception {
        MainActivity main = mineTab(phone);
        Activity help = open(main, withText(main.findViewById(R.id.ll_mine_help_content), "意见反馈"));
        RecyclerView rows = (RecyclerView) help.findViewById(R.id.rv_content_list);
        Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Scrolls one position at a time until a bound row shows text, and waits at each step for
        // that position's row to be laid out.
        for (int i = 0; withText(rows, text) == null; i++) {
            // A copy of i, because the lambda needs a value that doesn't change.
            int row = i;
            rows.scrollToPosition(row);
            Backend.await(() -> rows.findViewHolderForAdapterPosition(row) != null);
        }
        return open(help, withText(rows, text));
    }

    @Test
    public void aboutUsShowsTheServersTextAndContacts() throws Exception {
        MainActivity main = mineTab("13700000088");
        Activity settings = open(main, main.findViewById(R.id.iv_mine_setting_icon));
        // the app's start stores the server's settings, which turn the share menu on
        Backend.await(() -> PrefHelper.getBoolean("show_share_about", false));
        Activity about = open(settings, settings.findViewById(R.id.tv_setting_about));
        assertEquals("当前版本：1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // Three contacts from the server fill the container.
        Backend.await(() -> ((LinearLayout) about.findViewById(R.id.container)).getChildCount() == 3);
        assertEquals("考研学习平台：课程、题库、资料与社区。", ((TextView) about.findViewById(R.id.content)).getText().toString().trim());
        assertEquals("Copyright © 2026 zalsaro", ((TextView) about.findViewById(R.id.copy_right)).getText().toString());
        // Keeps the params map from before the tap, so the wait can tell a new request apart by
        // identity.
        Map<String, String> shared = Backend.server.lastParams("share/shareInfo");
        Backend.click(about.findViewById(R.id.tv_menu_text));
        Backend.await(() -> Backend.server.lastParams("share/shareInfo") != shared
                && Shadows.shadowOf(about.getApplication()).getLatestPopupWindow() != null
                && Shadows.shadowOf(about.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void versionCheckMarksTheNewVersionAndDownloadsIt() throws Exception {
        MainActivity main = mineTab("13700000089");
        Activity settings = open(main, main.findViewById(R.id.iv_mine_setting_icon));
        Backend.click(settings.findViewById(R.id.tv_setting_update));
        // Waits for a dialog that has a positive button, the one offering the new version.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本 2.0.0：题库与课程体验优化", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The check sends the running version, 1.0.0, as version_name.
        assertEquals("1.0.0", Backend.server.lastParams("config/version").get("version_name"));
        // Finding a newer version sets the hint flag.
        assertTrue(PrefHelper.getBoolean("key_version_hint", false));
        Backend.click(dialog.findViewById(R.id.positive));
        File apk = new File(Utils.getDownloadDir(), "zalsaro_2.0.0.apk");
        // Confirming finishes settings and must leave zalsaro_2.0.0.apk in the download dir.
        Backend.await(() -> settings.isFinishing() && apk.isFile());
        // The download's id and its URL under the server's base URL are saved in preferences.
        assertEquals(0, PrefHelper.getInt("key_download_id", -1));
        assertEquals(Backend.server.getBaseUrl() + "files/app/zalsaro.apk", PrefHelper.getString("key_download_url"));
    }

    @Test
    public void theRingSwitchWithoutPolicyAccessOpensItsSettings() throws Exception {
        MainActivity main = mineTab("13700000093");
        Activity settings = open(main, main.findViewById(R.id.iv_mine_setting_icon));
        Activity alerts = open(settings, withText(settings.getWindow().getDecorView(), "消息提醒"));
        // The label's parent is the row that holds the switch.
        View ring = (View) withText(alerts.getWindow().getDecorView(), "声音提醒").getParent();
        ((SwitchButton) ring.findViewById(R.id.switch_image)).toggle();
        // Without policy access, toggling must start the system screen that grants notification
        // policy access.
        Backend.await(() -> {
            Intent next = shadowOf(alerts).peekNextStartedActivity();
            return next != null && Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS.equals(next.getAction());
        });
    }

    @Test
    public void logOutEmptiesTheMineHeader() throws Exception {
        // the school and major this user saved earlier
        Backend.register("13700000090");
        // Saves the school and major on the server, URL-encoded as UTF-8, for the user id that
        // signIn returns.
        Backend.post("user/updateInfo?school=" + URLEncoder.encode("北京大学", "UTF-8") + "&major=" + URLEncoder.encode("数学", "UTF-8")
                + "&user_id=" + Backend.signIn("13700000090").get("user_id"));
        MainActivity main = mineTab("13700000090");
        TextView school = (TextView) main.findViewById(R.id.tv_mine_school);
        // The header joins the two as "school · major".
        Backend.await(() -> "北京大学 · 数学".equals(school.getText().toString()));
        Activity settings = open(main, main.findViewById(R.id.iv_mine_setting_icon));
        Backend.click(settings.findViewById(R.id.tv_setting_logout));
        // Log out takes effect at once: the user is signed out, the header goes back to its prompt
        // text, and settings finishes.
        assertFalse(HSApplication.isLogin());
        assertEquals("请设置目标院校专业", school.getText().toString());
        assertTrue(settings.isFinishing());
    }
}
