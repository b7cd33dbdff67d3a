/*
 * Robolectric tests of the older login screen against Backend. A password login stores the user
 * and closes the screen. A social-platform account with no phone opens RegisterActivity to bind
 * one, and the login screen also closes. Each test starts the backend itself because there is no
 * shared setUp.
 */
package com.zalsaro.ui.activity.general;

import android.content.Intent;
import android.widget.EditText;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.HSApplication;
import com.zalsaro.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginOldActivityTest extends AppTest {
    @Test
    public void passwordLoginSavesTheUserAndCloses() throws Exception {
        Backend.start();
        LoginOldActivity activity = Robolectric.setupActivity(LoginOldActivity.class);
        ((EditText) activity.findViewById(R.id.uid_et)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.pwd_et)).setText("abc123");
        Backend.click(activity.findViewById(R.id.login_bt));
        // The login answers in the background, and the screen finishing is the sign that the user
        // was saved.
        Backend.await(activity::isFinishing);
        assertEquals("1001", HSApplication.getUserInfo().getUserId());
    }

    @Test
    public void wechatWithoutAPhoneOpensBindingAndCloses() throws Exception {
        Backend.start();
        // Set before the screen is built so the platform login tapped below returns this account.
        Platform.setAccount(Wechat.NAME, "wx_union_old", "", "微信同学");
        LoginOldActivity activity = Robolectric.setupActivity(LoginOldActivity.class);
        Backend.click(activity.findViewById(R.id.iv_wx_login));
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
        // The old login screen is expected to be finishing as soon as the binding screen has been
        // started.
        assertTrue(activity.isFinishing());
    }
}
