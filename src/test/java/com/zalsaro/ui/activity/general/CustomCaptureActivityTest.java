/*
 * Checks how CustomCaptureActivity handles scanned text, picked photos and taken photos. scan puts
 * the text to scan in the system property zalsaro.scan_text, opens the scan screen from a button,
 * waits for it to finish and returns the intent it started. A link with action and action_url
 * opens that screen with the url decoded. Digits after # go to the qrcode/scan lookup and open
 * MaterialManageActivity. A QR code drawn into a PNG and returned from the picker opens
 * LeftTabActivity.
 */
package com.zalsaro.ui.activity.general;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.ui.activity.LeftTabActivity;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.question.MaterialManageActivity;
import com.zalsaro.ui.activity.study.course.ChapterActivity;
import com.zalsaro.ui.fragment.MaterialScreensTest;
import com.zalsaro.ui.fragment.MineTabTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomCaptureActivityTest extends AppTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Taps the scan button the screen shows and scans the text; returns what the scan screen opens. */
    public static Intent scan(Activity from, View button, String text) throws Exception {
        // Camera permission is granted so the scan screen is not stopped at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("zalsaro.scan_text", text);
        try {
            Activity capture = MineTabTest.open(from, button);
            Backend.await(capture::isFinishing);
            return shadowOf(capture).getNextStartedActivity();
        } finally {
            System.clearProperty("zalsaro.scan_text");
        }
    }

    /** Scans the text from the materials tab's scan button. */
    public static Intent scan(String text) throws Exception {
        MainActivity main = MaterialScreensTest.materialTab();
        return scan(main, main.findViewById(R.id.iv_material_scan), text);
    }

    @Test
    public void aLinkWithAnActionOpensItAndAMaterialsCodeIsLookedUp() throws Exception {
        Intent action = scan("https://m.example.com/open?action=chapter&action_url=question%2Fchapter%3Fmaterial_id%3D401");
        assertEquals(ChapterActivity.class.getName(), action.getComponent().getClassName());
        // The expected url is action_url with its percent escapes undone.
        assertEquals("question/chapter?material_id=401", action.getStringExtra("url"));
        // a second scan: the first one's vibration set up utilcode, whose activity callbacks use androidx.lifecycle
        Intent chapter = scan("https://m.example.com/q#DuOOoMWrMI774RW5p7naJIa5ai/G0F6wU0Gmzfhh1Kk=");
        assertEquals("question/chapter?material_id=401", chapter.getStringExtra("url"));
    }

    @Test
    public void aWrongPayloadFallsThroughToTheBarcodePath() throws Exception {
        // The barcode lookup runs with this phone's user signed in.
        Backend.signIn("13800000000");
        Intent manage = scan("https://m.example.com/q#9787040000001");
        // The digits after # reach the server as the barcode parameter.
        assertEquals("9787040000001", Backend.server.lastParams("qrcode/scan").get("barcode"));
        assertEquals(MaterialManageActivity.class.getName(), manage.getComponent().getClassName());
        // Built from the returned intent so its extras are present. Scanning again from its menu
        // button is expected to start a screen with type add_material.
        Activity screen = Robolectric.buildActivity(MaterialManageActivity.class, manage).setup().get();
        assertEquals("add_material", scan(screen, screen.findViewById(R.id.tv_menu_text), "https://m.example.com/q#9787040000001").getStringExtra("type"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoOfACodeOpensTheCodesScreen() throws Exception {
        // QRCodeWriter encodes the link into a 240 by 240 BitMatrix, and each cell is copied as a
        // black or white pixel. Native graphics mode makes setPixel and compress produce real
        // image data.
        BitMatrix code = new QRCodeWriter().encode("https://m.example.com/scan?action=left_tab&action_url=category%2Findex", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                photo.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = MaterialScreensTest.materialTab();
        Activity activity = MineTabTest.open(main, main.findViewById(R.id.iv_material_scan));
        Backend.click(activity.findViewById(R.id.ll_chose_picture));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker intent is answered with RESULT_OK and the file's Uri as data, as a gallery
        // pick would return it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Backend.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeftTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("category/index", next.getStringExtra("url"));
    }

    @Test
    public void aTakenPhotoIsCheckedOnAThreadThatThenEnds() throws Exception {
        MainActivity main = MaterialScreensTest.materialTab();
        CustomCaptureActivity capture = (CustomCaptureActivity) MineTabTest.open(main, main.findViewById(R.id.iv_material_scan));
        // Reset so the wait below only sees a toast raised by this result.
        ShadowToast.reset();
        // Called directly with request code 2 and no data, the case the test name ties to a taken
        // photo.
        capture.onActivityResult(2, Activity.RESULT_OK, null);
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        // Passes once no live thread has a frame in a nested or anonymous class of
        // CustomCaptureActivity, whose names start with its name plus $.
        Backend.await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(CustomCaptureActivity.class.getName() + "$"))));
    }
}
