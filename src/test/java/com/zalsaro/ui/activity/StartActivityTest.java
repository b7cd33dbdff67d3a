/*
 * Launches StartActivity with its four permissions granted and expects it to finish after two
 * simulated seconds. It should then start LoginActivity when signed out, or MainActivity once a
 * user is stored. When every requested permission is denied it shows a dialog and stays open.
 * launchSignedOut gives other tests the login screen as reached from launch.
 */
package com.zalsaro.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.general.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTest {
    /**
     * Granted up front so the launch path is not held at a permission request.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void setUp() {
        Backend.start();
    }

    private static Intent startAfterTwoSeconds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        // idleFor advances the paused main looper's clock by two seconds and runs what falls due,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Launches the app signed out, as the launcher does, and builds the login screen it opens. */
    public static LoginActivity launchSignedOut() {
        Intent next = startAfterTwoSeconds();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash screen's own intent, so any extras it set reach LoginActivity.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    @Test
    public void opensMainWhenAUserIsLoggedIn() {
        JsonObject user = new JsonObject();
        user.put("user_id", "1001");
        user.put("nick_name", "学员小明");
        // Stores a user before launch, the signed-in state under which the splash screen is
        // expected to open MainActivity.
        HSApplication.updateUser(user);
        assertEquals(MainActivity.class.getName(), startAfterTwoSeconds().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsShowTheDialog() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No permissions were granted and Robolectric does not answer the request, so the test
        // replies itself with a denial for each requested permission.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("使用该应用必须开启对应权限", message.getText().toString());
        // Three seconds is longer than the two the granted path waits, yet the activity must still
        // not be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.isFinishing());
    }
}
