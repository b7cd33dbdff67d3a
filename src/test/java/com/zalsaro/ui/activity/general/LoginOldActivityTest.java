package com.zalsaro.ui.activity.general;

import android.widget.EditText;

import com.zalsaro.Backend;
import com.zalsaro.HSApplication;
import com.zalsaro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginOldActivityTest {
    @Test
    public void passwordLoginSavesTheUserAndCloses() throws Exception {
        Backend.start();
        LoginOldActivity activity = Robolectric.setupActivity(LoginOldActivity.class);
        ((EditText) activity.findViewById(R.id.uid_et)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.pwd_et)).setText("abc123");
        Backend.click(activity.findViewById(R.id.login_bt));
        Backend.await(activity::isFinishing);
        assertEquals("1001", HSApplication.getUserInfo().getUserId());
    }
}
