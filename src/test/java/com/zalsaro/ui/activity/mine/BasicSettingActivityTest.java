/*
 * Walks the first-login path: a newly registered phone signs in with a password, login starts
 * BasicSettingActivity with initialize set, and saving a nickname there finishes it and starts
 * MainActivity. The nickname must reach both the app's user info and the server's record.
 */
package com.zalsaro.ui.activity.mine;

import android.widget.EditText;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.StartActivityTest;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.activity.general.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BasicSettingActivityTest extends AppTest {
    @Test
    public void firstLoginSetsTheNicknameThenOpensMain() throws Exception {
        String phone = "13700000001";
        Backend.register(phone);
        LoginActivity login = StartActivityTest.launchSignedOut();
        LoginActivityTest.passwordLogin(login, phone, "abc123");
        Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Robolectric records started activities without launching them, so the intent from login
        // is built into the settings screen by hand.
        BasicSettingActivity activity = Robolectric.buildActivity(BasicSettingActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(activity.getIntent().getBooleanExtra("initialize", false));
        ((EditText) activity.findViewById(R.id.et_nick_name)).setText("新同学");
        // Saving finishes the screen, and the test waits for that before reading the results.
        Backend.click(activity.findViewById(R.id.btn_save));
        Backend.await(activity::isFinishing);
        assertEquals("新同学", HSApplication.getUserInfo().getNickName());
        // A fresh login request reads back the nickname the server stored for this phone.
        assertEquals("新同学", new JsonObject(Backend.post("user/login?password=abc123&phone=" + phone)).get("nick_name"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
